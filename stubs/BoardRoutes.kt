/*
 * Stand-in for the Keel server's market boards: the perpetuals board (price, 24 h change, funding,
 * volume) from stubs/data/perps.csv, the fear and greed index and the liquidations computed from
 * that board, the macro strip from the symbols' daily candles, and the price alerts that clients
 * post (kept in memory while the stand-in runs). The economic calendar is the insights events route.
 */
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.time.Instant
import kotlin.math.abs
import kotlin.math.roundToInt

/** One row of stubs/data/perps.csv, with what the board shows computed from it. */
class Perp(val symbol: String, val open: Double, val last: Double, val volume: Double, val funding: Double) {
    val change24 get() = (last / open - 1) * 100
    val quoteVol get() = volume * (open + last) / 2
    val fundingPct get() = funding * 100
}

/** The perpetuals of stubs/data/perps.csv, the busiest (by quote volume) first. */
fun perps(data: File): List<Perp> = File(data, "perps.csv").readLines().drop(1).filter { it.isNotBlank() }.map { line ->
    val f = line.split(',')
    Perp(f[0], f[1].toDouble(), f[2].toDouble(), f[3].toDouble(), f[4].toDouble())
}.sortedByDescending { it.quoteVol }

/**
 * Fear and greed from 0 to 100: the mean of momentum (volume-weighted 24 h change, 5 points a
 * percent around 50), breadth (the share of perpetuals up) and crowding (funding, 1000 points a
 * percent around 50), each held within 0..100.
 */
fun fearGreed(rows: List<Perp>): Int {
    val momentum = 50 + 5 * rows.sumOf { it.change24 * it.quoteVol } / rows.sumOf { it.quoteVol }
    val breadth = 100.0 * rows.count { it.change24 >= 0 } / rows.size
    val crowding = 50 + 1000 * rows.map { it.fundingPct }.average()
    return listOf(momentum, breadth, crowding).map { it.coerceIn(0.0, 100.0) }.average().roundToInt()
}

fun fearGreedLabel(v: Int) = when {
    v < 25 -> "Extreme fear"
    v < 45 -> "Fear"
    v <= 55 -> "Neutral"
    v <= 75 -> "Greed"
    else -> "Extreme greed"
}

private val operators = setOf(">", "<", "crosses above", "crosses below")
private val timeframes = setOf("5m", "15m", "1h", "1d")

/** Checks an alert's condition as posted; the message says what is wrong. */
private fun checkCondition(c: JsonObject) {
    fun side(name: String, value: Boolean) {
        val s = c[name] as? JsonObject ?: throw Refusal(400, "the condition needs its $name side")
        when (s["source"]?.jsonPrimitive?.contentOrNull) {
            "price" -> Unit
            "indicator" -> if (s["indicator"]?.jsonPrimitive?.contentOrNull.isNullOrBlank()) throw Refusal(400, "pick the $name indicator")
            "value" -> if (!value || s["value"]?.jsonPrimitive?.doubleOrNull == null) throw Refusal(400, "the $name value must be a number")
            else -> throw Refusal(400, "unknown $name source")
        }
    }
    side("left", false)
    side("right", true)
    if (c["op"]?.jsonPrimitive?.contentOrNull !in operators) throw Refusal(400, "unknown operator")
    if (c["timeframe"]?.jsonPrimitive?.contentOrNull !in timeframes) throw Refusal(400, "unknown timeframe")
}

fun KeelServer.boardRoutes() {
    val base = "/actions/markets"
    route("GET", "$base/perps") {
        JsonObject(mapOf("rows" to JsonArray(perps(data).map { p ->
            buildJsonObject {
                put("symbol", p.symbol); put("price", p.last); put("change24", p.change24)
                put("fundingPct", p.fundingPct); put("quoteVol", p.quoteVol)
            }
        })))
    }
    route("GET", "$base/feargreed") {
        val v = fearGreed(perps(data))
        buildJsonObject { put("value", v); put("label", fearGreedLabel(v)) }
    }
    // A move liquidates the side it runs against: 5% of the volume per percent of the 24 h change.
    route("GET", "$base/liquidations") {
        val rows = perps(data).map { it to it.quoteVol * abs(it.change24) / 100 * 0.05 }.sortedByDescending { it.second }.take(8)
        buildJsonObject {
            put("total", rows.sumOf { it.second })
            put("rows", JsonArray(rows.map { (p, usd) ->
                buildJsonObject { put("symbol", p.symbol); put("side", if (p.change24 < 0) "longs" else "shorts"); put("usd", usd) }
            }))
        }
    }
    route("GET", "$base/macro") {
        JsonObject(mapOf("rows" to JsonArray(symbolCatalog(data).mapNotNull { s ->
            val id = s["id"]!!.jsonPrimitive.content
            val bars = candles(data, id)?.takeLast(2)?.takeIf { it.size == 2 } ?: return@mapNotNull null
            buildJsonObject {
                put("symbol", id); put("label", s["name"]?.jsonPrimitive?.contentOrNull ?: id)
                put("group", s["group"]?.jsonPrimitive?.contentOrNull ?: "other")
                put("value", bars[1].c); put("changePct", (bars[1].c / bars[0].c - 1) * 100)
            }
        })))
    }
    val alerts = LinkedHashMap<String, JsonObject>()
    var next = 1
    fun alert(id: String) = alerts[id] ?: throw Refusal(404, "no alert $id")
    route("GET", "$base/alerts") { c ->
        val symbol = c.query["symbol"]
        synchronized(alerts) { JsonObject(mapOf("alerts" to JsonArray(alerts.values.filter { symbol == null || it["symbol"]?.jsonPrimitive?.content == symbol }))) }
    }
    route("POST", "$base/alerts") { c ->
        val body = c.json() as? JsonObject ?: throw Refusal(400, "an alert is a JSON object")
        val symbol = body["symbol"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        if (symbol.isEmpty()) throw Refusal(400, "the alert needs a symbol")
        val condition = body["condition"] as? JsonObject ?: throw Refusal(400, "the alert needs a condition")
        checkCondition(condition)
        synchronized(alerts) {
            val id = "a${next++}"
            JsonObject(mapOf(
                "id" to JsonPrimitive(id), "symbol" to JsonPrimitive(symbol), "condition" to condition,
                "note" to JsonPrimitive(body["note"]?.jsonPrimitive?.contentOrNull.orEmpty()), "enabled" to JsonPrimitive(true),
                "created" to JsonPrimitive(Instant.now().toString()),
            )).also { alerts[id] = it }
        }
    }
    route("POST", "$base/alerts/{id}/enable") { c ->
        val on = (c.json() as? JsonObject)?.get("enabled")?.jsonPrimitive?.booleanOrNull ?: throw Refusal(400, "enabled must be true or false")
        synchronized(alerts) {
            val id = c.param("id")
            JsonObject(alert(id) + ("enabled" to JsonPrimitive(on))).also { alerts[id] = it }
        }
    }
    route("DELETE", "$base/alerts/{id}") { c ->
        synchronized(alerts) { alert(c.param("id")); alerts.remove(c.param("id")) }
        buildJsonObject { put("deleted", c.param("id")) }
    }
}
