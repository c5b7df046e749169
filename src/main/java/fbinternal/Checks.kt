/*
 * Throws IllegalArgumentException when a RequestBatch holds no requests.
 */
package fbinternal

import sdk.RequestBatch

object Checks {
    fun validate(batch: RequestBatch) {
        require(batch.requests.isNotEmpty()) { "Batch holds no request" }
    }
}
