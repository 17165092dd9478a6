/*
 * Stand-in for the user's Keel server, which is not here: it serves the routes under
 * /actions/markets/... that the app calls, on the JDK's HTTP server on loopback, and computes its
 * answers from the small data files in stubs/data and from what clients posted. Tests start it
 * in-process; the host program of the README's start command starts it too.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A request: its path parameters (`{name}` in the route), query and body. */
class Call(val method: String, val path: String, val params: Map<String, String>, val query: Map<String, String>, val body: String) {
    fun json(): JsonElement = Json.parseToJsonElement(body.ifBlank { "{}" })
    fun param(name: String): String = params[name] ?: query[name] ?: throw Refusal(400, "missing $name")
}

/** An answer with a status other than 200. */
class Refusal(val code: Int, message: String) : Exception(message)

class KeelServer(port: Int = 0) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private class Route(val method: String, val parts: List<String>, val handler: (Call) -> Any?)
    private val routes = mutableListOf<Route>()

    /** Where the data files lie: stubs/data under the project's root. */
    val data: File = File(System.getProperty("stubs.data") ?: "stubs/data")

    /** While set, every route answers 503, as a server that is down. */
    @Volatile var down = false

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    /** Serves [pattern] (`/a/{name}/b`) for [method]; the handler answers JSON, text or null. */
    fun route(method: String, pattern: String, handler: (Call) -> Any?) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    init {
        http.createContext("/") { ex -> answer(ex) }
    }

    fun start(): KeelServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun match(r: Route, parts: List<String>): Map<String, String>? {
        if (r.parts.size != parts.size) return null
        val params = HashMap<String, String>()
        r.parts.zip(parts).forEach { (p, s) ->
            if (p.startsWith("{")) params[p.trim('{', '}')] = URLDecoder.decode(s, "UTF-8") else if (p != s) return null
        }
        return params
    }

    private fun answer(ex: HttpExchange) {
        val (code, text) = try {
            if (down) throw Refusal(503, "server is down")
            val parts = ex.requestURI.rawPath.trim('/').split('/')
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val hits = routes.mapNotNull { r -> match(r, parts)?.let { r to it } }
            if (hits.isEmpty()) throw Refusal(404, "no route ${ex.requestURI.path}")
            val (route, params) = hits.firstOrNull { it.first.method == ex.requestMethod } ?: throw Refusal(405, "method not allowed")
            val body = ex.requestBody.readBytes().decodeToString()
            val out = route.handler(Call(ex.requestMethod, ex.requestURI.path, params, query, body))
            200 to when (out) {
                null -> "{}"
                is JsonElement -> out.toString()
                else -> out.toString()
            }
        } catch (e: Refusal) {
            e.code to JsonObject(mapOf("error" to JsonPrimitive(e.message))).toString()
        } catch (e: Exception) {
            500 to JsonObject(mapOf("error" to JsonPrimitive(e.toString()))).toString()
        }
        val bytes = text.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/** The stand-in with every route the app calls. */
fun keelServer(port: Int = 0): KeelServer = KeelServer(port).apply {
    insightsRoutes()
    marketRoutes()
    backtestRoutes()
    syncRoutes()
    boardRoutes()
    plotRoutes()
    paperRoutes()
}

/** Starts the stand-in alone: `[port]`, 8787 by default. */
fun main(args: Array<String>) {
    val server = keelServer(args.firstOrNull()?.toInt() ?: 8787).start()
    println("Keel stand-in server on ${server.url}")
}
