/*
 * ApiRequest.send passes the constant's name as the HTTP method string.
 */
package sdk

enum class RequestMethod { GET, POST }
