/*
 * start sets started only when enabled is already true; otherwise the call has no effect.
 */
package tracking

object Tracker {
    @Volatile var enabled = false
    @Volatile var started = false

    fun start() {
        if (enabled) started = true
    }
}
