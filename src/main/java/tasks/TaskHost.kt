package tasks

import java.util.concurrent.atomic.AtomicInteger

object TaskHost {
    /** How many times its task has run. */
    val runs = AtomicInteger()
}
