// Stand-in for the app's API server (the base URL in APIClient), which can't be had here.
// It serves the GET lists from the JSON files in stubs/server/data, wrapped the way the app's
// APIResponse reads them, and keeps every POST it is sent. Start it with start(), point
// APIClient.baseUrl at baseUrl, stop it with stop().
package apistub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiServer(private val dataDir: File = File("stubs/server/data"), port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Each POST as it arrived, by endpoint name. */
    val received = mutableMapOf<String, MutableList<JsonObject>>()

    val baseUrl get() = "http://127.0.0.1:${server.address.port}$PREFIX"

    init {
        server.createContext(PREFIX) { exchange ->
            val path = URLDecoder.decode(exchange.requestURI.rawPath.removePrefix(PREFIX), "UTF-8")
            val segments = path.split("/")
            when {
                exchange.requestMethod == "GET" && segments.size == 2 && segments[1].isNotBlank() ->
                    serveList(exchange, segments[0])
                exchange.requestMethod == "POST" && segments.size == 1 ->
                    takePost(exchange, segments[0].trim())
                else -> send(exchange, 404, "{}")
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun serveList(exchange: HttpExchange, endpoint: String) {
        val file = File(dataDir, "$endpoint.json")
        if (!file.isFile) return send(exchange, 404, "{}")
        val body = JsonObject().apply {
            addProperty("status_code", "200")
            addProperty("responsemessage", "Success")
            add("data", JsonParser.parseString(file.readText()).asJsonArray)
        }
        send(exchange, 200, body.toString())
    }

    private fun takePost(exchange: HttpExchange, endpoint: String) {
        val required = REQUIRED[endpoint] ?: return send(exchange, 404, "{}")
        val record = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val missing = required.filter { !record.has(it) || record.get(it).isJsonNull }
        val result = JsonObject()
        if (missing.isEmpty()) {
            synchronized(received) { received.getOrPut(endpoint) { mutableListOf() }.add(record) }
            println("api stub: $endpoint ${Gson().toJson(record)}")
            result.addProperty("status_code", "success")
            result.addProperty("responsemessage", "$endpoint saved")
        } else {
            result.addProperty("status_code", "failed")
            result.addProperty("responsemessage", "Missing ${missing.joinToString()}")
        }
        result.add("data", JsonArray())
        send(exchange, 200, JsonObject().apply { add("${endpoint}Result", result) }.toString())
    }

    private fun send(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PREFIX = "/service/WService.svc/"

        /** The fields that the app always sends with each POST. */
        private val REQUIRED = mapOf(
            "InsertAppRegistration" to listOf("Name", "EmailId", "MobileNo", "DeviceId", "AuthKey"),
            "InsertAppDownload" to listOf("DeviceType", "DeviceId", "AuthKey", "FirebaseId"),
            "InsertContactUs" to listOf("Name", "EmailId", "MobileNo", "Comments", "AuthKey")
        )
    }
}
