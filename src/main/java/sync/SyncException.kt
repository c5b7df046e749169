/*
 * An exception that always carries both a message and its cause.
 */
package sync

class SyncException(message: String, cause: Throwable) : Exception(message, cause)
