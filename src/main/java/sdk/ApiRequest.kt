/*
 * post creates a request that carries a JSON body. send opens the connection and writes the body,
 * then turns any non-2xx status, I/O error or unparsable answer into a null response.
 */
package sdk

import android.os.Bundle
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/** One call to the SDK's server at [Sdk.getServer]; [send] runs it on the calling thread. */
class ApiRequest(
    val token: String?, val path: String, val params: Bundle?, val method: RequestMethod, val callback: Callback?
) {
    var body: JSONObject? = null

    /** Gets the server's JSON answer, or null when the call failed. */
    fun interface Callback {
        fun onCompleted(response: JSONObject?)
    }

    fun send() {
        val response = try {
            val connection = URL(Sdk.getServer() + "/" + path.removePrefix("/"))
                .openConnection() as HttpURLConnection
            connection.requestMethod = method.name
            body?.let { json ->
                connection.doOutput = true
                connection.outputStream.use { it.write(json.toString().toByteArray()) }
            }
            // Integer division keeps only the status class: 204 gives 2 and the body is read,
            // while 302 gives 3 and yields null. An empty 2xx body fails to parse and also yields
            // null.
            if (connection.responseCode / 100 != 2) null
            else JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }
        // Any other exception type escapes send, and then the callback is not called.
        callback?.onCompleted(response)
    }

    companion object {
        fun post(token: String?, path: String, json: JSONObject, callback: Callback?) =
            ApiRequest(token, path, null, RequestMethod.POST, callback).also { it.body = json }
    }
}
