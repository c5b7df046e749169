package store

interface EventStore {

    /** A step run on the store: a query cursor or a failure in, a result out. */
    interface Operation {
        fun apply(arg: Any): Any
    }
}
