/*
 * Stand-in for the Keel server's backtests. POST /actions/markets/backtest runs the posted rule set
 * (and the ones it is compared with) over the stand-in's candles (Candles.kt): one position at a
 * time, in at the close of a bar where every entry rule holds, out at the close where any exit rule
 * holds or the stop, take or time limit is reached, with the fee paid on each side. It answers the
 * trades, the equity curves, their stats and the returns by year and by month against holding.
 * /actions/markets/backtests keeps the saved backtests that clients push and hands them back.
 */
package stubs

import `fun`.harshit.studymarkets.ui.OPS
import `fun`.harshit.studymarkets.ui.Operand
import `fun`.harshit.studymarkets.ui.readOperand
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import kotlin.math.abs
import kotlin.math.round

fun KeelServer.backtestRoutes() {
    val kept = mutableListOf<JsonObject>()
    route("POST", "/actions/markets/backtest") { call -> backtest(data, call.json().jsonObject) }
    route("GET", "/actions/markets/backtests") { synchronized(kept) { JsonObject(mapOf("saved" to JsonArray(kept.toList()))) } }
    // Keeps each pushed backtest not kept yet (the same name and time) and answers them all.
    route("POST", "/actions/markets/backtests") { call ->
        synchronized(kept) {
            call.json().jsonObject["saved"]?.jsonArray.orEmpty().map { it.jsonObject }.forEach { s ->
                if (kept.none { it["name"] == s["name"] && it["at"] == s["at"] }) kept += s
            }
            JsonObject(mapOf("saved" to JsonArray(kept.toList())))
        }
    }
}

private fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.let { it.doubleOrNull ?: it.content.toDoubleOrNull() }

private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.content

private fun r2(x: Double) = round(x * 100) / 100

/** The backtest of the request's rules and of each in its `compare` list, over one symbol's candles. */
private fun backtest(data: File, req: JsonObject): JsonObject {
    val symbol = req.text("symbol").orEmpty()
    val interval = req.text("interval") ?: "1d"
    val bars = candles(data, symbol, interval) ?: throw Refusal(404, "No $interval candles for \"$symbol\"")
    if (bars.size < 2) throw Refusal(400, "Too few candles for $symbol")
    val capital = req.num("capital") ?: 10_000.0
    if (capital <= 0) throw Refusal(400, "The capital must be above 0")
    val sets = listOfNotNull(req["rules"] as? JsonObject) + req["compare"]?.jsonArray.orEmpty().map { it.jsonObject }
    if (sets.isEmpty()) throw Refusal(400, "No rules to test")
    val runs = sets.map { simulate(it, bars, capital, req) }
    val closes = bars.map { it.c }
    val hold = closes.map { capital * it / closes[0] }
    val dates = bars.map { it.date.toString() }
    val byYear = runs.map { periods(dates.map { d -> d.take(4) }, it.equity, hold, capital, "year") }
    val byMonth = runs.map { periods(dates.map { d -> d.take(7).replace("-", "") }, it.equity, hold, capital, "month") }
    val years = byYear.first().map { it.text("year")!! }
    // The best of the strategies and holding, year by year.
    val winner = years.indices.map { y ->
        val best = runs.indices.maxBy { byYear[it][y].num("returnPct")!! }
        if (byYear[best][y].num("returnPct")!! >= byYear[best][y].num("holdPct")!!) runs[best].name else "Holding"
    }
    return buildJsonObject {
        put("symbol", symbol)
        put("interval", interval)
        put("dates", JsonArray(dates.map(::JsonPrimitive)))
        put("hold", JsonArray(hold.map { JsonPrimitive(r2(it)) }))
        put("strategies", JsonArray(runs.map { run ->
            buildJsonObject {
                put("name", run.name)
                put("stats", run.stats)
                put("trades", JsonArray(run.trades))
                put("equity", JsonArray(run.equity.map { JsonPrimitive(r2(it)) }))
            }
        }))
        put("comparison", buildJsonObject {
            put("byYear", buildJsonObject {
                put("years", JsonArray(years.map(::JsonPrimitive)))
                put("winner", JsonArray(winner.map(::JsonPrimitive)))
                put("rows", JsonArray(byYear.map { JsonArray(it) }))
            })
            put("byMonth", buildJsonObject { put("rows", JsonArray(byMonth.map { JsonArray(it) })) })
        })
    }
}

/** The return of the strategy and of holding over each run of equal [keys], from the end of the one before. */
private fun periods(keys: List<String>, equity: List<Double>, hold: List<Double>, capital: Double, field: String): List<JsonObject> {
    val out = mutableListOf<JsonObject>()
    var from = 0
    var base = capital to capital
    for (i in keys.indices) {
        if (i < keys.lastIndex && keys[i + 1] == keys[from]) continue
        out += buildJsonObject {
            put(field, keys[from])
            put("returnPct", r2((equity[i] / base.first - 1) * 100))
            put("holdPct", r2((hold[i] / base.second - 1) * 100))
        }
        base = equity[i] to hold[i]
        from = i + 1
    }
    return out
}

private class Run(val name: String, val equity: List<Double>, val trades: List<JsonObject>, val stats: JsonObject)

/** Plays one rule set over [bars]. */
private fun simulate(rules: JsonObject, bars: List<Bar>, capital: Double, req: JsonObject): Run {
    val name = rules.text("name")?.ifBlank { null } ?: "Rules"
    fun conditions(key: String) = rules[key]?.jsonArray.orEmpty().map { it.jsonObject }.map { r ->
        val label = r.text("name")?.ifBlank { null } ?: "${r.text("left")} ${r.text("op")} ${r.text("right")}"
        try {
            condition(readOperand(r.text("left").orEmpty()), r.text("op").orEmpty(), readOperand(r.text("right").orEmpty()), bars)
        } catch (e: IllegalArgumentException) {
            throw Refusal(400, "$name, rule \"$label\": ${e.message}")
        }
    }
    val entry = conditions("entry")
    val exit = conditions("exit")
    if (entry.isEmpty()) throw Refusal(400, "$name has no entry rule")
    val fee = (req.num("fee") ?: 0.0) / 100
    val stop = req.num("stop")?.takeIf { it > 0 }
    val take = req.num("take")?.takeIf { it > 0 }
    val maxBars = req.num("maxBars")?.toInt()?.takeIf { it > 0 }
    var cash = capital
    var units = 0.0
    var inAt = 0
    var paid = 0.0
    var held = 0
    val equity = ArrayList<Double>(bars.size)
    val trades = mutableListOf<JsonObject>()
    for (i in bars.indices) {
        val price = bars[i].c
        if (units > 0) {
            held++
            val change = (price / bars[inAt].c - 1) * 100
            val reason = when {
                stop != null && change <= -stop -> "stop"
                take != null && change >= take -> "take"
                maxBars != null && i - inAt >= maxBars -> "time"
                exit.any { it(i) } -> "rule"
                i == bars.lastIndex -> "end"
                else -> null
            }
            if (reason != null) {
                cash = units * price * (1 - fee)
                units = 0.0
                trades += buildJsonObject {
                    put("entry", bars[inAt].date.toString())
                    put("exit", bars[i].date.toString())
                    put("entryPrice", bars[inAt].c)
                    put("exitPrice", price)
                    put("returnPct", r2((cash / paid - 1) * 100))
                    put("bars", i - inAt)
                    put("reason", reason)
                }
            }
        } else if (i < bars.lastIndex && entry.all { it(i) }) {
            paid = cash
            units = cash * (1 - fee) / price
            cash = 0.0
            inAt = i
        }
        equity += cash + units * price
    }
    var peak = capital
    var drawdown = 0.0
    equity.forEach { peak = maxOf(peak, it); drawdown = maxOf(drawdown, 1 - it / peak) }
    val returns = trades.map { it.num("returnPct")!! }
    val stats = buildJsonObject {
        put("returnPct", r2((equity.last() / capital - 1) * 100))
        put("holdPct", r2((bars.last().c / bars[0].c - 1) * 100))
        put("maxDrawdownPct", r2(drawdown * 100))
        put("trades", trades.size)
        put("winRatePct", r2(if (returns.isEmpty()) 0.0 else returns.count { it > 0 } * 100.0 / returns.size))
        put("avgTradePct", r2(returns.average().takeIf { !it.isNaN() } ?: 0.0))
        put("exposurePct", r2(held * 100.0 / bars.size))
        put("final", r2(equity.last()))
    }
    return Run(name, equity, trades, stats)
}

/** Whether `left op right` holds at each bar. */
private fun condition(left: Operand, op: String, right: Operand, bars: List<Bar>): (Int) -> Boolean {
    require(op in OPS) { "no operator \"$op\"" }
    val l = series(left, bars)
    val r = series(right, bars)
    return fun(i: Int): Boolean {
        val a = l[i] ?: return false
        val b = r[i] ?: return false
        val a0 = l.getOrNull(i - 1)
        val b0 = r.getOrNull(i - 1)
        return when (op) {
            ">" -> a > b
            "<" -> a < b
            ">=" -> a >= b
            "<=" -> a <= b
            "crosses above" -> a0 != null && b0 != null && a0 <= b0 && a > b
            else -> a0 != null && b0 != null && a0 >= b0 && a < b
        }
    }
}

/** An operand's value at each bar, null where it is not defined. */
private fun series(o: Operand, bars: List<Bar>): List<Double?> {
    val c = bars.map { it.c }
    val p = o.params.map { it.toInt().coerceAtLeast(1) }
    fun window(n: Int, f: (Int, Int) -> Double?) = bars.indices.map { i -> if (i < n - 1) null else f(i - n + 1, i + 1) }
    val base: List<Double?> = when (o.name) {
        "number" -> c.map { o.params[0] }
        "close" -> c
        "open" -> bars.map { it.o }
        "high" -> bars.map { it.h }
        "low" -> bars.map { it.l }
        "volume" -> bars.map { it.v }
        "sma" -> window(p[0]) { a, b -> c.subList(a, b).average() }
        "ema" -> ema(c, p[0])
        "rsi" -> rsi(c, p[0])
        "roc" -> c.indices.map { i -> if (i < p[0]) null else (c[i] / c[i - p[0]] - 1) * 100 }
        "highest" -> window(p[0]) { a, b -> bars.subList(a, b).maxOf { it.h } }
        "lowest" -> window(p[0]) { a, b -> bars.subList(a, b).minOf { it.l } }
        "atr" -> {
            val range = bars.indices.map { i -> if (i == 0) bars[0].h - bars[0].l else maxOf(bars[i].h - bars[i].l, abs(bars[i].h - c[i - 1]), abs(bars[i].l - c[i - 1])) }
            window(p[0]) { a, b -> range.subList(a, b).average() }
        }
        "bb" -> bollinger(c, p[0], o.params[1]).let { (up, mid, low) -> mapOf("upper" to up, "mid" to mid, "lower" to low)[o.output]!! }
        else -> {
            val fast = ema(c, p[0])
            val slow = ema(c, p[1])
            val line = c.indices.map { i -> fast[i]?.let { f -> slow[i]?.let { f - it } } }
            val signal = ema(line, p[2])
            when (o.output) {
                "line" -> line
                "signal" -> signal
                else -> c.indices.map { i -> line[i]?.let { m -> signal[i]?.let { m - it } } }
            }
        }
    }
    return base.indices.map { i -> base.getOrNull(i - o.offset) }
}
