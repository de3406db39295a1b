// Stand-in for the shop's backend HTTP API: a server on 127.0.0.1 that serves what its data file holds and stores what is posted.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

// Keys "GET /path" and "POST /path" (a last segment "*" matches any) hold the answers; a POST's body
// becomes the new "GET /path", so later reads see it.
class ShopBackend(dataFile: File) {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val answer = synchronized(data) {
                if (exchange.requestMethod == "POST") {
                    data.add("GET $path", JsonParser.parseString(exchange.requestBody.reader().readText()))
                }
                (data.get("${exchange.requestMethod} $path") ?: data.get("${exchange.requestMethod} ${path.substringBeforeLast('/')}/*")
                    ?: JsonObject().takeIf { exchange.requestMethod == "POST" })?.toString()?.toByteArray()
            }
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, answer?.size?.toLong() ?: -1)
            answer?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    fun stored(path: String) = synchronized(data) { data.get("GET $path") }

    fun stop() = server.stop(0)
}
