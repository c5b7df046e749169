/*
 * Holds the requests that BatchTask sends in turn; Checks.validate rejects an empty batch.
 */
package sdk

class RequestBatch(val requests: Collection<ApiRequest>)
