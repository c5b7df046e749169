/*
 * Builder collects a name, priority and extras, which default to null, Priority.DEFAULT and null.
 * The setters return the builder for chaining, extras is assigned directly, and each build call
 * makes a new target.
 */
package transport

import priority.Priority

/** A backend that events go to, with its priority and extras. */
class TransportTarget(val name: String?, val priority: Priority, val extras: ByteArray?) {

    class Builder {
        private var name: String? = null
        private var priority = Priority.DEFAULT
        var extras: ByteArray? = null

        fun setName(name: String?) = apply { this.name = name }

        fun setPriority(priority: Priority) = apply { this.priority = priority }

        fun build() = TransportTarget(name, priority, extras)
    }

    companion object {
        fun builder() = Builder()
    }
}
