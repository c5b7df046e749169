package mediautil

interface ListenerRegistry {

    /** One event, delivered to each listener in turn. */
    interface Event {
        fun invoke(arg: Any)
    }
}
