package sdk

import android.content.Context
import android.os.AsyncTask
import java.util.concurrent.Executor

/**
 * SDK-wide state. The app id (system property sdk.appId), the server (sdk.server) and each logging
 * behaviour (sdk.log.<BEHAVIOR>) are settings; the host app sets [context] once at start.
 */
object Sdk {
    @Volatile var gatedFeatureEnabled = false
    @Volatile var secondGatedFeatureEnabled = false
    lateinit var context: Context

    fun getAppId(): String = System.getProperty("sdk.appId", "")

    fun getServer(): String = System.getProperty("sdk.server", "http://localhost:8080")

    fun isLoggingEnabled(behavior: LogBehavior) = System.getProperty("sdk.log.$behavior").toBoolean()

    @Suppress("DEPRECATION")
    fun getExecutor(): Executor = AsyncTask.THREAD_POOL_EXECUTOR
}
