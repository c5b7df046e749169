/*
 * Each run atomically adds one to TaskHost.runs, whichever thread runs it.
 */
package tasks

class TaskRunnable(val kind: Int) : Runnable {
    override fun run() {
        TaskHost.runs.incrementAndGet()
    }
}
