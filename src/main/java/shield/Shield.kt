package shield

import java.util.Collections
import reports.Report

/** Keeps a failing part from crashing the app: marks it crashing and, when enabled, saves a report. */
object Shield {
    @Volatile var enabled = false
    private val crashing = Collections.synchronizedSet(HashSet<Any>())

    fun isCrashing(part: Any) = part in crashing

    fun handle(part: Any, e: Throwable) {
        crashing.add(part)
        if (enabled) Report.save("shield_", e)
    }
}
