/*
 * Checks the completion callbacks against a local BridgeServer: feature flags, the tracker, a
 * background task, settings storage and report upload. Before each test, the SDK context, the
 * server URL and app id 42 are set. After each test, the server stops and the properties are
 * cleared.
 */
package app.bundle

import bridge.BridgeSettings
import files.Dirs
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reports.Report
import sdk.Sdk
import server.BridgeServer
import shield.Shield
import tasks.TaskHost
import tracking.Tracker
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeatureCallbackTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the server take any free port, which pointAtServer reads back.
     */
    private val server = BridgeServer(0)
    private val properties = listOf("sdk.server", "sdk.appId", "sdk.feature.CrashShield")

    @Before fun pointAtServer() {
        Sdk.context = app
        System.setProperty("sdk.server", "http://localhost:${server.http.address.port}")
        System.setProperty("sdk.appId", "42")
    }

    @After fun stopServer() {
        server.http.stop(0)
        properties.forEach { System.clearProperty(it) }
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms and fails with IllegalStateException once 10 seconds have passed.
        while (!done()) check(System.currentTimeMillis() < end).also { Thread.sleep(20) }
    }

    @Test fun flagsTrackerAndTask() {
        DispatchAdapter(9).onCompleted(false)
        assertFalse(Sdk.gatedFeatureEnabled)
        DispatchAdapter(9).onCompleted(true)
        FeatureAdapter(9).onCompleted(true)
        assertTrue(Sdk.gatedFeatureEnabled && Sdk.secondGatedFeatureEnabled)
        DispatchAdapter(10).onCompleted(true)
        assertTrue(Tracker.started)
        FeatureAdapter(10).onCompleted(true)
        // The task runs off the test thread, so the run count is polled.
        await { TaskHost.runs.get() == 1 }
    }

    @Test fun settingsFetchedAndStored() {
        server.settings["42"] = """{"endpoint":"x"}"""
        BridgeSettings.settingsKey = "bridge_settings"
        // The stored value is read right after the call, with no wait.
        DispatchAdapter(0).onCompleted(true)
        val stored = app.getSharedPreferences("bridge", 0).getString("bridge_settings", null)
        assertEquals("x", JSONObject(stored!!).getString("endpoint"))
    }

    @Test fun reportsUploadedAndDeleted() {
        System.setProperty("sdk.feature.CrashShield", "true")
        val dir = Dirs.instrumentDir()!!
        repeat(2) { Report.save("shield_", RuntimeException("shield $it")) }
        Report.save("crash_", RuntimeException("crash"))
        // This file matches the shield_ name filter but is not JSON, and it must be the only file
        // left.
        File(dir, "shield_bad.json").writeText("not json")
        FeatureAdapter(0).onCompleted(true)
        await { dir.list()!!.toList() == listOf("shield_bad.json") }
        // Two shield reports and one crash report reach the server under app id 42.
        assertEquals(3, server.uploads["42"]!!.size)
        assertTrue(Shield.enabled)
        // Puts back the handler that was in place before the call installed a CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(crash.CrashHandler.instance!!.previous)
    }
}
