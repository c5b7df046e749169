// Stand-in for the SDK's settings and report server (not rebuilt): it keeps settings per app id and
// answers GET /<appId>/cloudbridge_settings with them, and records each body POSTed to /<appId>/instruments.
// Run: main(port, appId=settingsJson...); point the SDK at it with -Dsdk.server=http://localhost:<port>.
package server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BridgeServer(port: Int) {
    val settings = ConcurrentHashMap<String, String>()
    val uploads = ConcurrentHashMap<String, MutableList<String>>()
    val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        http.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val answer = when {
                exchange.requestMethod == "GET" && path.endsWith("/cloudbridge_settings") ->
                    settings[path.removePrefix("/").removeSuffix("/cloudbridge_settings")]
                exchange.requestMethod == "POST" && path.endsWith("/instruments") -> {
                    val appId = path.removePrefix("/").removeSuffix("/instruments")
                    uploads.getOrPut(appId) { CopyOnWriteArrayList() }
                        .add(exchange.requestBody.bufferedReader().use { it.readText() })
                    "{}"
                }
                else -> null
            }
            val bytes = (answer ?: "{}").toByteArray()
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BridgeServer(args[0].toInt())
            args.drop(1).forEach { server.settings[it.substringBefore('=')] = it.substringAfter('=') }
        }
    }
}
