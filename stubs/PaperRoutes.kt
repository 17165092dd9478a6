/*
 * Stand-in for the paper trading of the user's Keel server: the strategies of stubs/data/paper.json
 * trade their legs on the stand-in's daily candles (stubs/Candles.kt), buying when the fast moving
 * average of the close crosses above the slow one and selling when it crosses back; positions are
 * marked to the last close. Going live and killing are applied to the server's own state, behind
 * the typed confirmation (the strategy's name).
 */
package stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import kotlin.math.floor

/** A strategy's run over the candles: its trades, open positions and curves. */
private class PaperRun(val trades: List<JsonObject>, val positions: List<JsonObject>, val equity: List<Pair<Long, Double>>, val hold: List<Pair<Long, Double>>, val marks: Map<String, List<Pair<Long, Double>>>)

/** What clients changed: status, capital and when it went live. */
private class PaperChanges(var status: String = "paper", var capital: Double? = null, var liveAt: Long = 0)

private fun sma(c: List<Double>, n: Int, i: Int): Double? = if (i + 1 < n) null else (i + 1 - n..i).sumOf { c[it] } / n

/** Trades [spec] over [data]'s candles with [capital]; a killed strategy sells everything at the last close. */
private fun simulate(data: File, spec: JsonObject, capital: Double, killed: Boolean): PaperRun {
    val id = spec["id"]!!.jsonPrimitive.content
    val fast = spec["fast"]!!.jsonPrimitive.int
    val slow = spec["slow"]!!.jsonPrimitive.int
    val trades = mutableListOf<JsonObject>()
    val positions = mutableListOf<JsonObject>()
    val values = mutableMapOf<String, List<Pair<Long, Double>>>()
    val holds = mutableMapOf<String, List<Pair<Long, Double>>>()
    val marks = mutableMapOf<String, List<Pair<Long, Double>>>()
    fun trade(t: Long, symbol: String, side: String, qty: Double, price: Double, pnl: Double) {
        trades += buildJsonObject {
            put("id", "$id-${trades.size + 1}"); put("strategy", id); put("time", t); put("symbol", symbol)
            put("side", side); put("qty", qty); put("price", price); put("pnl", pnl)
        }
    }
    for (leg in spec["legs"]!!.jsonArray.map { it.jsonObject }) {
        val symbol = leg["symbol"]!!.jsonPrimitive.content
        val bars = candles(data, symbol) ?: throw Refusal(500, "no candles for $symbol")
        val close = bars.map { it.c }
        var cash = capital * leg["weight"]!!.jsonPrimitive.double
        val units = cash / close.first()
        var qty = 0.0
        var avg = 0.0
        val value = ArrayList<Pair<Long, Double>>()
        for (i in bars.indices) {
            val f = sma(close, fast, i)
            val s = sma(close, slow, i)
            val pf = sma(close, fast, i - 1)
            val ps = sma(close, slow, i - 1)
            if (f != null && s != null && pf != null && ps != null) {
                if (qty == 0.0 && f > s && pf <= ps) {
                    qty = floor(cash / close[i] * 1000) / 1000
                    if (qty > 0) { avg = close[i]; cash -= qty * close[i]; trade(bars[i].t, symbol, "buy", qty, close[i], 0.0) } else qty = 0.0
                } else if (qty > 0 && f < s && pf >= ps) {
                    cash += qty * close[i]; trade(bars[i].t, symbol, "sell", qty, close[i], (close[i] - avg) * qty); qty = 0.0
                }
            }
            value += bars[i].t to cash + qty * close[i]
        }
        val last = bars.last()
        if (qty > 0 && killed) trade(last.t, symbol, "sell", qty, last.c, (last.c - avg) * qty)
        else if (qty > 0) positions += buildJsonObject { put("strategy", id); put("symbol", symbol); put("qty", qty); put("avg", avg); put("price", last.c) }
        values[symbol] = value
        holds[symbol] = bars.map { it.t to units * it.c }
        marks[symbol] = bars.map { it.t to it.c }
    }
    // The first leg's days are the timeline; every leg counts with its value on or before each day.
    val timeline = values.values.first().map { it.first }
    fun total(curves: Map<String, List<Pair<Long, Double>>>) = timeline.map { t ->
        t to curves.values.sumOf { c -> (c.lastOrNull { it.first <= t } ?: c.first()).second }
    }
    return PaperRun(trades.sortedBy { it["time"]!!.jsonPrimitive.content.toLong() }, positions, total(values), total(holds), marks)
}

private fun points(p: List<Pair<Long, Double>>) = JsonArray(p.map { (t, v) -> JsonArray(listOf(JsonPrimitive(t), JsonPrimitive(v))) })

/** The paper routes under /actions/markets/paper. */
fun KeelServer.paperRoutes() {
    val specs by lazy { Json.parseToJsonElement(File(data, "paper.json").readText()).jsonArray.map { it.jsonObject }.toMutableList() }
    val changes = HashMap<String, PaperChanges>()
    fun spec(id: String) = specs.firstOrNull { it["id"]!!.jsonPrimitive.content == id } ?: throw Refusal(404, "no strategy $id")
    fun state(id: String) = synchronized(changes) { changes.getOrPut(id) { PaperChanges() } }
    fun run(id: String): PaperRun {
        val c = state(id)
        return simulate(data, spec(id), c.capital ?: spec(id)["capital"]!!.jsonPrimitive.double, c.status == "killed")
    }
    fun strategy(id: String, detail: Boolean): JsonObject {
        val s = spec(id)
        val c = state(id)
        val r = run(id)
        return buildJsonObject {
            put("id", id)
            put("name", s["name"]!!)
            put("status", c.status)
            put("capital", c.capital ?: s["capital"]!!.jsonPrimitive.double)
            put("value", r.equity.last().second)
            put("legs", s["legs"]!!)
            put("created", r.equity.first().first)
            put("liveAt", c.liveAt)
            put("logic", "Buys when the ${s["fast"]}-day average of the close crosses above the ${s["slow"]}-day one; sells when it crosses back")
            if (detail) {
                put("equity", points(r.equity))
                put("hold", points(r.hold))
                put("marks", JsonObject(r.marks.mapValues { points(it.value) }))
            }
        }
    }
    fun confirmed(id: String, body: JsonObject) {
        val typed = (body["confirm"] as? JsonPrimitive)?.content?.trim()
        if (typed != spec(id)["name"]!!.jsonPrimitive.content) throw Refusal(400, "Type the strategy's name to confirm")
    }
    route("GET", "/actions/markets/paper/strategies") { JsonArray(specs.map { strategy(it["id"]!!.jsonPrimitive.content, false) }) }
    route("GET", "/actions/markets/paper/strategies/{id}") { strategy(it.param("id"), true) }
    route("GET", "/actions/markets/paper/strategies/{id}/positions") { JsonArray(run(it.param("id")).positions) }
    route("GET", "/actions/markets/paper/strategies/{id}/trades") { JsonArray(run(it.param("id")).trades) }
    route("GET", "/actions/markets/paper/positions") { JsonArray(specs.flatMap { s -> run(s["id"]!!.jsonPrimitive.content).positions }) }
    route("POST", "/actions/markets/paper/strategies") { call ->
        val body = call.json().jsonObject
        val base = (body["base"] as? JsonPrimitive)?.content?.let { spec(it) }
        val name = (body["name"] as? JsonPrimitive)?.content?.trim().orEmpty()
        val capital = (body["capital"] as? JsonPrimitive)?.doubleOrNull ?: 0.0
        if (name.isEmpty() || capital <= 0) throw Refusal(400, "Give a name and a capital above 0")
        val legs = base?.get("legs")?.jsonArray ?: body["legs"]?.jsonArray ?: throw Refusal(400, "Give the legs")
        legs.forEach { leg ->
            val symbol = leg.jsonObject["symbol"]!!.jsonPrimitive.content
            if (symbolCatalog(data).none { it["id"]!!.jsonPrimitive.content == symbol }) throw Refusal(400, "No candles for $symbol")
        }
        val id = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').ifEmpty { "strategy" }
        synchronized(changes) {
            if (specs.any { it["id"]!!.jsonPrimitive.content == id }) throw Refusal(409, "A strategy named $name exists")
            specs += buildJsonObject {
                put("id", id); put("name", name); put("capital", capital); put("legs", legs)
                put("fast", base?.get("fast") ?: body["fast"] ?: JsonPrimitive(10)); put("slow", base?.get("slow") ?: body["slow"] ?: JsonPrimitive(30))
            }
        }
        strategy(id, false)
    }
    route("POST", "/actions/markets/paper/strategies/{id}/live") { call ->
        val id = call.param("id")
        val body = call.json().jsonObject
        confirmed(id, body)
        val c = state(id)
        if (c.status == "killed") throw Refusal(409, "A killed strategy cannot go live")
        val capital = (body["capital"] as? JsonPrimitive)?.doubleOrNull
        if (capital == null || capital <= 0) throw Refusal(400, "Give the capital to go live with")
        synchronized(changes) { c.status = "live"; c.capital = capital; c.liveAt = System.currentTimeMillis() }
        strategy(id, false)
    }
    route("POST", "/actions/markets/paper/strategies/{id}/kill") { call ->
        val id = call.param("id")
        confirmed(id, call.json().jsonObject)
        synchronized(changes) { state(id).status = "killed" }
        strategy(id, false)
    }
}
