package crash

import org.json.JSONObject
import reports.Report
import reports.ReportCallback
import reports.ReportFilter
import files.Dirs
import sdk.ApiRequest
import sdk.BatchTask
import sdk.RequestBatch
import sdk.Sdk

/** Saves a report of each uncaught exception, then hands it to the previous handler. */
class CrashHandler(val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, e: Throwable) {
        Report.save("crash_", e)
        previous?.uncaughtException(thread, e)
    }

    object Reporter {
        /** Uploads the saved crash reports as one batch; each file goes once the server took it. */
        @Suppress("DEPRECATION")
        fun sendPendingReports() {
            val requests = (Dirs.instrumentDir()?.listFiles(ReportFilter("crash_")) ?: arrayOf())
                .map { Report(it) }.filter { it.isValid() }
                .map { ApiRequest.post(null, "${Sdk.getAppId()}/instruments", JSONObject().put("crash_report", it.toString()), ReportCallback(it)) }
            if (requests.isNotEmpty()) BatchTask(RequestBatch(requests)).executeOnExecutor(Sdk.getExecutor())
        }
    }

    companion object {
        @JvmField val LOCK = Any()
        @Volatile var instance: CrashHandler? = null
    }
}
