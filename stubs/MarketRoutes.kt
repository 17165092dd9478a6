/*
 * Stand-in for the Keel server's market data routes that the Charts segment calls: the symbols,
 * the candles of a symbol at an interval, quotes, the server's indicator catalogue and the
 * indicator values, all computed from the candles of stubs/data (Candles.kt, Indicators.kt).
 */
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.abs
import kotlin.math.round

private fun num(x: Double?): JsonElement = x?.let { JsonPrimitive(round(it * 100) / 100) } ?: JsonNull

private fun series(x: List<Double?>) = JsonArray(x.map(::num))

private fun ind(id: String, name: String, params: Map<String, Double>, lines: List<String>, overlay: Boolean) = JsonObject(
    mapOf(
        "id" to JsonPrimitive(id), "name" to JsonPrimitive(name), "params" to JsonObject(params.mapValues { JsonPrimitive(it.value) }),
        "lines" to JsonArray(lines.map(::JsonPrimitive)), "overlay" to JsonPrimitive(overlay),
    ),
)

/** The indicators the stand-in computes. */
private val catalogue = listOf(
    ind("ema", "EMA", mapOf("period" to 20.0), listOf("ema"), true),
    ind("bbands", "Bollinger", mapOf("period" to 20.0, "width" to 2.0), listOf("upper", "mid", "lower"), true),
    ind("rsi", "RSI", mapOf("period" to 14.0), listOf("rsi"), false),
    ind("macd", "MACD", emptyMap(), listOf("macd", "signal", "hist"), false),
    ind("atr", "ATR", mapOf("period" to 14.0), listOf("atr"), false),
)

/** Wilder's average true range over [n] bars. */
private fun atr(bars: List<Bar>, n: Int): List<Double?> {
    var avg = 0.0
    return bars.indices.map { i ->
        val b = bars[i]
        val tr = if (i == 0) b.h - b.l else maxOf(b.h - b.l, abs(b.h - bars[i - 1].c), abs(b.l - bars[i - 1].c))
        avg = if (i < n) avg + tr / n else (avg * (n - 1) + tr) / n
        if (i < n - 1) null else avg
    }
}

fun KeelServer.marketRoutes() {
    /** The candles of the call's `symbol` at its `range` (an interval) before `end` when given, and how many of the last the call wants. */
    fun bars(c: Call): Pair<List<Bar>, Int> {
        val symbol = c.param("symbol")
        val range = c.query["range"] ?: "1d"
        val end = c.query["end"]?.toLongOrNull() ?: Long.MAX_VALUE
        val all = candles(data, symbol, range) ?: throw Refusal(404, "no candles for $symbol at $range")
        return all.filter { it.t < end } to (c.query["limit"]?.toIntOrNull() ?: 250)
    }

    route("GET", "/actions/markets/symbols") {
        JsonArray(symbolCatalog(data).map { s -> JsonObject(mapOf("id" to s["id"]!!, "name" to s["name"]!!, "group" to (s["group"] ?: JsonPrimitive("")))) })
    }
    route("GET", "/actions/markets/candles") { c ->
        val (all, limit) = bars(c)
        val bars = all.takeLast(limit)
        JsonObject(
            mapOf(
                "symbol" to JsonPrimitive(c.param("symbol")), "range" to JsonPrimitive(c.query["range"] ?: "1d"),
                "candles" to JsonArray(bars.map { JsonArray(listOf(JsonPrimitive(it.t), num(it.o), num(it.h), num(it.l), num(it.c), JsonPrimitive(round(it.v)))) }),
            ),
        )
    }
    route("GET", "/actions/markets/quote") { c ->
        val symbol = c.param("symbol")
        val days = candles(data, symbol) ?: throw Refusal(404, "no candles for $symbol")
        val last = days.last()
        val prev = days.getOrNull(days.size - 2)?.c ?: last.o
        JsonObject(
            mapOf(
                "symbol" to JsonPrimitive(symbol), "price" to num(last.c), "change" to num(last.c - prev),
                "changePct" to num((last.c - prev) / prev * 100), "volume" to JsonPrimitive(round(last.v)),
            ),
        )
    }
    route("GET", "/actions/markets/indicators") { JsonArray(catalogue) }
    route("GET", "/actions/markets/indicators/{id}") { c ->
        val id = c.param("id")
        val spec = catalogue.firstOrNull { it["id"]?.jsonPrimitive?.contentOrNull == id } ?: throw Refusal(404, "no indicator $id")
        val defaults = (spec["params"] as JsonObject).values.map { it.jsonPrimitive.content.toDouble() }
        val given = c.query["params"].orEmpty().split(',').filter { it.isNotBlank() }.map { it.toDoubleOrNull() ?: throw Refusal(400, "bad parameter $it") }
        val p = defaults.indices.map { given.getOrElse(it) { defaults[it] } }
        if (p.isNotEmpty() && p[0] < 1) throw Refusal(400, "period must be 1 or more")
        // Computed over all the history, so the last `limit` values have no warm-up gap.
        val (bars, limit) = bars(c)
        val closes = bars.map { it.c }
        val lines = when (id) {
            "ema" -> mapOf("ema" to ema(closes, p[0].toInt()))
            "bbands" -> bollinger(closes, p[0].toInt(), p[1]).let { (u, m, l) -> mapOf("upper" to u, "mid" to m, "lower" to l) }
            "rsi" -> mapOf("rsi" to rsi(closes, p[0].toInt()))
            "macd" -> macd(closes).let { (m, s, h) -> mapOf("macd" to m, "signal" to s, "hist" to h) }
            else -> mapOf("atr" to atr(bars, p[0].toInt()))
        }
        JsonObject(mapOf("id" to JsonPrimitive(id), "lines" to JsonObject(lines.mapValues { series(it.value.takeLast(limit)) })))
    }
}
