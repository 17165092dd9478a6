/*
 * Stand-in for the Keel server's market insights and analyst (the routes under
 * /actions/markets/insights and /actions/markets/analyst). Everything is computed from the candles,
 * symbols and events in stubs/data: indicators (EMA 20/50/200, RSI 14, MACD, Bollinger bands),
 * support and resistance from swing points, signals, backtests of simple rules, the regime from how
 * many markets close above their 50-day average, event releases with the market's reaction; the
 * analyst answers each posted question from the same figures for the symbols it names.
 */
package stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.round

private val IST: ZoneId = ZoneId.of("Asia/Kolkata")

private fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to js(it.value) })
    is List<*> -> JsonArray(v.map(::js))
    else -> JsonPrimitive(v.toString())
}

private fun obj(vararg pairs: Pair<String, Any?>) = js(mapOf(*pairs)) as JsonObject

private fun r2(x: Double) = round(x * 100) / 100

private fun money(x: Double) = String.format(Locale.US, "%,.2f", x)

private fun pct(x: Double) = String.format(Locale.US, "%+.2f%%", x)

/** A figure as written: 192 rather than 192.0. */
private fun plain(x: Double) = if (x == round(x)) x.toLong().toString() else x.toString()

private fun touches(n: Int) = if (n == 1) "1 touch" else "$n touches"

private fun JsonObject.s(key: String) = this[key]?.jsonPrimitive?.contentOrNull

/** A price level where the market turned more than once. */
private class Level(val price: Double, val touches: Int, val firstSeen: LocalDate)

/** One symbol's daily candles up to a date, with its indicators. */
private class Stat(val info: JsonObject, val bars: List<Bar>) {
    val id = info.s("id")!!
    val name = info.s("name") ?: id
    val closes = bars.map { it.c }
    val ema50 = ema(closes, 50)
    val ema200 = ema(closes, 200)
    val rsi = rsi(closes)
    val last = bars.last()

    /** Percent change since the last close at least [days] calendar days back. */
    fun change(days: Long): Double? {
        val ref = bars.lastOrNull { !it.date.isAfter(last.date.minusDays(days)) } ?: return null
        return (last.c / ref.c - 1) * 100
    }

    val above50 get() = ema50.last()?.let { last.c > it } ?: false

    /** The share of the last 20 closes above (or below) the 50-day average. */
    fun share(above: Boolean): Double {
        val recent = (maxOf(0, bars.size - 20) until bars.size).filter { ema50[it] != null }
        return if (recent.isEmpty()) 0.5 else r2(recent.count { (closes[it] > ema50[it]!!) == above }.toDouble() / recent.size)
    }

    val trend: String get() {
        val e50 = ema50.last() ?: return "sideways"
        val e200 = ema200.last() ?: e50
        return when {
            last.c > e50 && e50 >= e200 -> "up"
            last.c < e50 && e50 <= e200 -> "down"
            else -> "sideways"
        }
    }

    /** Swing highs and lows of the last 120 candles, grouped when within 1.5% of each other. */
    val levels: List<Level> by lazy {
        val from = maxOf(5, bars.size - 120)
        val pivots = (from until bars.size - 5).flatMap { i ->
            val around = bars.subList(i - 5, i + 6)
            listOfNotNull(bars[i].takeIf { b -> around.all { it.h <= b.h } }?.let { it.h to it.date },
                bars[i].takeIf { b -> around.all { it.l >= b.l } }?.let { it.l to it.date })
        }.sortedBy { it.first }
        val groups = mutableListOf<MutableList<Pair<Double, LocalDate>>>()
        for (p in pivots) if (groups.isNotEmpty() && p.first <= groups.last().first().first * 1.015) groups.last() += p else groups += mutableListOf(p)
        groups.map { g -> Level(g.map { it.first }.average(), g.size, g.minOf { it.second }) }
    }

    val supports get() = levels.filter { it.price < last.c }.sortedByDescending { it.price }.take(3)
    val resistances get() = levels.filter { it.price >= last.c }.sortedBy { it.price }.take(3)

    /** Closes [ahead] candles after each candle where [rule] starts to hold. */
    fun backtest(title: String, ahead: Int = 10, rule: (Int) -> Boolean): JsonObject {
        val fwd = (1 until bars.size - ahead).filter { rule(it) && !rule(it - 1) }.map { (closes[it + ahead] / closes[it] - 1) * 100 }
        val hit = if (fwd.isEmpty()) null else fwd.count { it > 0 }.toDouble() / fwd.size
        return obj(
            "rule" to title, "n" to fwd.size, "hit_rate" to hit?.let(::r2), "avg_fwd_return" to fwd.takeIf { it.isNotEmpty() }?.average()?.let(::r2),
            "horizon" to "$ahead candles", "sample_period" to "${bars.first().date} to ${last.date}",
            "note" to when { fwd.isEmpty() -> "No case in this history"; fwd.size < 10 -> "Few cases"; else -> null },
            "series" to fwd.map(::r2),
        )
    }

    fun backtests() = listOf(
        backtest("RSI 14 falls below 30") { i -> (rsi[i] ?: 50.0) < 30 },
        backtest("Close crosses above EMA 50") { i -> ema50[i]?.let { closes[i] > it } ?: false },
        backtest("Close above EMA 200") { i -> ema200[i]?.let { closes[i] > it } ?: false },
    )

    fun asset() = obj(
        "symbol" to id, "name" to name, "last" to last.c, "change_1d" to change(1)?.let(::r2), "change_5d" to change(7)?.let(::r2),
        "change_1m" to change(30)?.let(::r2), "rsi14" to rsi.last()?.let(::r2), "trend" to trend,
        "support" to supports.map { r2(it.price) }, "resistance" to resistances.map { r2(it.price) },
    )

    /** What the figures say about this market, in words and as evidence lines. */
    fun story(): Pair<String, List<String>> {
        val e50 = ema50.last()
        val e200 = ema200.last()
        val text = "$name closed at ${money(last.c)} on ${last.date}, ${change(1)?.let(::pct) ?: "flat"} on the day and " +
            "${change(30)?.let(::pct) ?: "no change"} over a month. The trend is $trend" +
            (if (e50 != null && e200 != null) ": the close is ${if (last.c > e50) "above" else "below"} the 50-day average (${money(e50)}) and " +
                "${if (last.c > e200) "above" else "below"} the 200-day average (${money(e200)})." else ".") +
            (rsi.last()?.let { " RSI 14 is ${"%.1f".format(Locale.US, it)}." } ?: "") +
            listOfNotNull(supports.firstOrNull()?.let { "nearest support ${money(it.price)}" }, resistances.firstOrNull()?.let { "nearest resistance ${money(it.price)}" })
                .joinToString(", ").let { if (it.isEmpty()) "" else " " + it.replaceFirstChar(Char::uppercaseChar) + "." }
        val evidence = listOfNotNull(
            "$name close ${money(last.c)}, EMA 50 ${e50?.let(::money)}, EMA 200 ${e200?.let(::money)}",
            rsi.last()?.let { "$name RSI 14: ${"%.1f".format(Locale.US, it)}" },
            supports.firstOrNull()?.let { "$name support ${money(it.price)} (${touches(it.touches)} since ${it.firstSeen})" },
            resistances.firstOrNull()?.let { "$name resistance ${money(it.price)} (${touches(it.touches)} since ${it.firstSeen})" },
        )
        return text to evidence
    }
}

/** The market as the data files give it. */
private class Market(val data: File) {
    val symbols = symbolCatalog(data)
    val events: List<JsonObject> = Json.parseToJsonElement(File(data, "events.json").readText()).jsonArray.map { it.jsonObject }
    val lastDate: LocalDate = symbols.mapNotNull { candles(data, it.s("id")!!)?.last()?.date }.max()

    fun stats(date: LocalDate = lastDate): List<Stat> = symbols.mapNotNull { info ->
        candles(data, info.s("id")!!)?.filter { !it.date.isAfter(date) }?.takeIf { it.size >= 30 }?.let { Stat(info, it) }
    }

    fun stat(symbol: String, date: LocalDate = lastDate) = stats(date).firstOrNull { it.id == symbol }

    fun meta(asOf: LocalDate) = arrayOf(
        "data_as_of" to asOf.toString(), "generated_at" to OffsetDateTime.now(IST).withNano(0).toString(),
        "attribution" to "Keel stand-in server, computed from stubs/data", "caveats" to listOf("Computed from a year of daily candles; not advice."),
    )

    fun regime(stats: List<Stat>): JsonObject {
        val share = stats.count { it.above50 }.toDouble() / stats.size
        val name = when { share >= 0.75 -> "Risk-on"; share <= 0.25 -> "Risk-off"; else -> "Mixed" }
        return obj(
            "name" to name, "confidence" to r2(0.5 + abs(share - 0.5)),
            "evidence" to listOf("${stats.count { it.above50 }} of ${stats.size} markets close above their 50-day average") +
                stats.map { "${it.name} ${it.change(30)?.let(::pct) ?: "n/a"} over a month, trend ${it.trend}" },
        )
    }

    fun overview(date: LocalDate): JsonObject {
        val stats = stats(date).ifEmpty { throw Refusal(404, "no candles up to $date") }
        val asOf = stats.maxOf { it.last.date }
        val regime = regime(stats)
        val groups = stats.groupBy { it.info.s("group") ?: "other" }.map { (id, members) ->
            val score = members.sumOf { when (it.trend) { "up" -> 1.0; "down" -> -1.0; else -> 0.0 } } / members.size
            val bias = when { members.any { it.trend == "up" } && members.any { it.trend == "down" } -> "mixed"; score > 0.3 -> "bullish"; score < -0.3 -> "bearish"; else -> "neutral" }
            obj(
                "id" to id, "bias" to bias, "confidence" to r2(abs(score).coerceAtLeast(0.25)), "assets" to members.map { it.asset() },
                "summary" to "${members.count { it.above50 }} of ${members.size} above the 50-day average; " +
                    members.joinToString("; ") { "${it.name} ${it.change(30)?.let(::pct) ?: "n/a"} over a month" },
            )
        }
        val opportunities = stats.filter { it.trend == "up" && (it.rsi.last() ?: 50.0) < 50 }.map {
            scenario("${it.name}: pullback in an uptrend", "The trend is up while RSI 14 has cooled to ${"%.0f".format(it.rsi.last())}.", it,
                "A close below the 200-day average (${it.ema200.last()?.let(::money) ?: "n/a"})", it.share(true))
        } + stats.filter { s -> s.bars.size > 21 && s.last.c > s.bars.dropLast(1).takeLast(20).maxOf { it.h } }.map {
            scenario("${it.name}: 20-day breakout", "The close is above every high of the past 20 candles.", it, "A close back below ${money(it.bars.dropLast(1).takeLast(20).maxOf { b -> b.h })}", it.share(true))
        }
        val risks = stats.filter { (it.rsi.last() ?: 50.0) >= 70 }.map {
            scenario("${it.name}: overbought", "RSI 14 is ${"%.0f".format(it.rsi.last())}; stretched runs often pause.", it, "RSI holding above 70 as the price rises", r2(minOf(1.0, (it.rsi.last()!! - 50) / 40)))
        } + stats.filter { it.trend == "down" }.map {
            scenario("${it.name}: below its averages", "The close is under the 50- and 200-day averages.", it, "A close above the 50-day average (${it.ema50.last()?.let(::money)})", it.share(false))
        }
        val lead = stats.first()
        return obj(
            "date" to asOf.toString(),
            "headline" to "${regime.s("name")}: ${stats.joinToString(", ") { "${it.name} ${it.change(1)?.let(::pct) ?: "flat"}" }} on the day",
            "regime" to regime, "groups" to groups, "opportunities" to opportunities, "risks" to risks,
            "events_today" to occurrences(asOf, 1).map { it.s("title") },
            "studies" to listOf(study(lead.backtests().first(), lead)),
            "trace" to listOf(
                obj("tool" to "candles", "text" to "Read ${stats.size} symbols' daily candles up to $asOf"),
                obj("tool" to "indicators", "text" to "EMA 50/200, RSI 14 and swing levels for each"),
                obj("tool" to "regime", "text" to "Counted markets above their 50-day average"),
            ),
            *meta(asOf),
        )
    }

    fun scenario(title: String, text: String, s: Stat, invalidation: String, confidence: Double) = obj(
        "title" to title, "scenario" to text, "invalidation" to invalidation, "confidence" to confidence,
        "evidence" to s.story().second.take(2),
    )

    fun study(bt: JsonObject, s: Stat) = obj(
        "id" to "${s.id}-${bt.s("rule")}", "title" to "${s.name}: ${bt.s("rule")}, then ${bt.s("horizon")}", "n" to bt["n"],
        "period" to bt["sample_period"], "definition" to "Change over the next ${bt.s("horizon")} each time the rule starts to hold",
        "result" to obj("hit_rate" to bt["hit_rate"], "avg_fwd_return" to bt["avg_fwd_return"]), "series" to bt["series"],
    )

    fun chart(symbol: String, interval: String, limit: Int): JsonObject {
        val info = symbols.firstOrNull { it.s("id") == symbol } ?: throw Refusal(404, "unknown symbol $symbol")
        val bars = candles(data, symbol, interval, limit + 250) ?: throw Refusal(400, "unknown interval $interval")
        val closes = bars.map { it.c }
        val from = maxOf(0, bars.size - limit)
        fun List<Double?>.cut() = subList(from, size).map { it?.let(::r2) }
        val e20 = ema(closes, 20)
        val e50 = ema(closes, 50)
        val (m, sig, hist) = macd(closes)
        val (up, mid, low) = bollinger(closes)
        val rsi = rsi(closes)
        val signals = (maxOf(1, from) until bars.size).flatMap { i ->
            fun crossed(a: List<Double?>, b: (Int) -> Double?): Int {
                val now = a[i]?.let { x -> b(i)?.let { x - it } } ?: return 0
                val before = a[i - 1]?.let { x -> b(i - 1)?.let { x - it } } ?: return 0
                return if (before <= 0 && now > 0) 1 else if (before >= 0 && now < 0) -1 else 0
            }
            listOfNotNull(
                when (crossed(e20) { e50[it] }) { 1 -> "bullish_cross" to "EMA 20 above EMA 50"; -1 -> "bearish_cross" to "EMA 20 below EMA 50"; else -> null },
                if (crossed(rsi) { 30.0 } == 1) "oversold_exit" to "RSI back above 30" else null,
                if (crossed(rsi) { 70.0 } == -1) "overbought_exit" to "RSI back below 70" else null,
            ).map { (type, label) -> obj("t" to bars[i].t, "type" to type, "label" to label, "price" to r2(bars[i].c)) }
        }
        val daily = Stat(info, candles(data, symbol)!!)
        val (_, evidence) = daily.story()
        val tests = daily.backtests()
        val bias = when (daily.trend) { "up" -> "bullish"; "down" -> "bearish"; else -> "neutral" }
        return obj(
            "symbol" to symbol, "interval" to interval,
            "candles" to bars.subList(from, bars.size).map { listOf(it.t, r2(it.o), r2(it.h), r2(it.l), r2(it.c), round(it.v)) },
            "indicators" to obj(
                "ema20" to e20.cut(), "ema50" to e50.cut(), "ema200" to ema(closes, 200).cut(), "rsi14" to rsi.cut(),
                "macd" to obj("macd" to m.cut(), "signal" to sig.cut(), "hist" to hist.cut()),
                "bbands" to obj("upper" to up.cut(), "mid" to mid.cut(), "lower" to low.cut()),
            ),
            "levels" to daily.supports.map { level("support", it, daily.levels) } + daily.resistances.map { level("resistance", it, daily.levels) },
            "signals" to signals,
            "notes" to evidence.map { obj("text" to it, "evidence" to daily.bars.takeLast(3).map { b -> "${b.date}: close ${money(b.c)}" }) },
            "backtests" to tests.map { JsonObject(it - "series") },
            "recommendations" to listOf(obj(
                "title" to when (bias) { "bullish" -> "Follow the uptrend while above the 50-day average"; "bearish" -> "Stay defensive below the 50-day average"; else -> "Wait for a side to win" },
                "bias" to bias, "confidence" to if (bias == "neutral") 0.5 else daily.share(bias == "bullish"),
                "invalidation" to daily.ema50.last()?.let { "A close ${if (bias == "bearish") "above" else "below"} ${money(it)}" },
                "evidence" to evidence.take(2),
            )),
            "studies" to listOf(study(tests[0], daily)),
            "trace" to listOf("Read ${bars.size} $interval candles of $symbol", "Computed EMA 20/50/200, RSI 14, MACD 12/26/9, Bollinger 20/2"),
            *meta(daily.last.date),
        )
    }

    fun level(type: String, l: Level, all: List<Level>) = obj(
        "type" to type, "price" to r2(l.price), "touches" to l.touches, "strength" to r2(l.touches.toDouble() / all.maxOf { it.touches }),
        "first_seen" to l.firstSeen.toString(),
    )

    /** The days in [from] .. [from]+[days]-1 when [event] is released. */
    fun dates(event: JsonObject, from: LocalDate, days: Int): List<LocalDate> {
        val rule = event["rule"]!!.jsonObject
        rule["dates"]?.let { d -> return d.jsonArray.map { LocalDate.parse(it.jsonPrimitive.content) }.filter { !it.isBefore(from) && it.isBefore(from.plusDays(days.toLong())) } }
        return (-3 until days).map { from.plusDays(it.toLong()) }.mapNotNull { d ->
            val day = rule["day"]?.jsonPrimitive?.int
            when {
                day != null && d.dayOfMonth == day -> d.plusDays(when (d.dayOfWeek) { DayOfWeek.SATURDAY -> 2L; DayOfWeek.SUNDAY -> 1L; else -> 0L })
                rule.s("weekday")?.let { d.dayOfWeek.name.startsWith(it) } == true -> d
                rule.s("first")?.let { d.dayOfWeek.name.startsWith(it) && d.dayOfMonth <= 7 } == true -> d
                else -> null
            }
        }.filter { !it.isBefore(from) && it.isBefore(from.plusDays(days.toLong())) }
    }

    fun history(event: JsonObject) = event["history"]!!.jsonArray.map { h -> h.jsonArray.let { Triple(LocalDate.parse(it[0].jsonPrimitive.content), it[1].jsonPrimitive.doubleOrNull!!, it[2].jsonPrimitive.doubleOrNull!!) } }

    fun releaseMs(event: JsonObject, date: LocalDate): Long = OffsetDateTime.parse("${date}T${event.s("time")}:00+05:30").toInstant().toEpochMilli()

    /** How Nifty and Bitcoin moved over the first candle to close after the release. */
    fun reactions(event: JsonObject, date: LocalDate): Map<String, Double> =
        mapOf("nifty" to "NIFTY50", "btc" to "BTCUSD").mapNotNull { (key, symbol) ->
            val bars = candles(data, symbol)!!
            val i = bars.indexOfFirst { it.end > releaseMs(event, date) }
            if (i < 1) null else key to r2((bars[i].c / bars[i - 1].c - 1) * 100)
        }.toMap()

    fun surprise(actual: Double, forecast: Double) = when { actual > forecast -> "beat"; actual < forecast -> "miss"; else -> "inline" }

    fun event(event: JsonObject, date: LocalDate): JsonObject {
        val history = history(event)
        val released = history.firstOrNull { it.first == date }
        val before = history.filter { it.first.isBefore(date) }
        val forecast = released?.third ?: event["forecast"]?.jsonPrimitive?.doubleOrNull ?: before.takeLast(3).map { it.second }.average()
        fun side(kind: String): Map<String, Any> {
            val rows = history.filter { surprise(it.second, it.third) == kind }.map { reactions(event, it.first) }
            return mapOf("n" to rows.size) + rows.flatMap { it.keys }.distinct().associateWith { k -> r2(rows.mapNotNull { it[k] }.average()) }
        }
        return obj(
            "id" to "${event.s("id")}-$date", "title" to event["title"], "date" to date.toString(),
            "time_ist" to "${date}T${event.s("time")}:00+05:30", "country" to event["country"], "importance" to event["importance"], "unit" to event["unit"],
            "previous" to before.lastOrNull()?.second, "forecast" to r2(forecast), "actual" to released?.second,
            "forecast_is_derived" to (released == null && event["forecast"] == null), "playbook" to event["playbook"],
            "observed" to mapOf("n" to history.size, "beat" to side("beat"), "miss" to side("miss")),
        )
    }

    fun occurrences(from: LocalDate, days: Int) = events.flatMap { e -> dates(e, from, days).map { event(e, it) } }

    /** How Nifty and Bitcoin moved 5, 15 and 60 minutes after a release on the last day of data. */
    fun live(event: JsonObject, date: LocalDate): JsonObject? {
        if (date != lastDate) return null
        val at = releaseMs(event, date)
        val moves = listOf(5, 15, 60).associate { m ->
            "m$m" to mapOf("nifty" to "NIFTY50", "btc" to "BTCUSD").mapNotNull { (key, symbol) ->
                val bars = candles(data, symbol, "5m")!!.filter { it.date == date }
                val before = bars.lastOrNull { it.end <= at }
                val after = bars.lastOrNull { it.end <= at + m * 60_000L }
                if (before == null || after == null || after === before) null else key to r2((after.c / before.c - 1) * 100)
            }.toMap()
        }.filterValues { it.isNotEmpty() }
        return if (moves.isEmpty()) null else obj(*moves.toList().toTypedArray())
    }

    fun detail(id: String): JsonObject {
        val type = events.firstOrNull { id.startsWith(it.s("id") + "-") } ?: throw Refusal(404, "no event $id")
        val date = runCatching { LocalDate.parse(id.removePrefix(type.s("id") + "-")) }.getOrNull() ?: throw Refusal(404, "no event $id")
        if (date !in dates(type, date, 1)) throw Refusal(404, "no event $id")
        val history = history(type)
        val nifty = candles(data, "NIFTY50")!!
        val trend = ema(nifty.map { it.c }, 50)
        val rows = history.map { (d, _, _) ->
            val i = nifty.indexOfLast { it.end <= releaseMs(type, d) }
            Triple(d, reactions(type, d), i >= 0 && trend[i]?.let { nifty[i].c > it } == true)
        }
        val conditional = listOf(true, false).map { above ->
            val some = rows.filter { it.third == above }.map { it.second }
            obj("condition" to "Nifty 50 ${if (above) "above" else "below"} its 50-day average", "n" to some.size,
                "avg_reactions" to some.flatMap { it.keys }.distinct().associateWith { k -> r2(some.mapNotNull { it[k] }.average()) })
        }
        return JsonObject(event(type, date) + obj(
            "history" to history.mapIndexed { i, (d, actual, forecast) ->
                obj("date" to d.toString(), "actual" to actual, "forecast" to forecast, "previous" to history.getOrNull(i - 1)?.second,
                    "surprise_class" to surprise(actual, forecast), "reactions" to rows[i].second)
            },
            "conditional" to conditional, "reaction_today" to live(type, date), *meta(lastDate),
        ))
    }

    fun month(): JsonObject {
        val from = lastDate.minusDays(30)
        val nifty = stat("NIFTY50")!!
        val days = nifty.bars.filter { it.date.isAfter(from) }.map { it.date }
        val stats = stats()
        val moves = stats.map { it to (it.change(30) ?: 0.0) }.sortedByDescending { it.second }
        fun line(s: Stat, change: Double) = obj("name" to s.name, "change_pct" to r2(change), "note" to "${s.bars.last { !it.date.isAfter(from) }.c.let(::money)} to ${money(s.last.c)}")
        val changes = days.map { d -> nifty.bars.indexOfFirst { it.date == d }.let { (nifty.closes[it] / nifty.closes[it - 1] - 1) * 100 } }
        return obj(
            "from" to days.first().toString(), "to" to days.last().toString(),
            "regime_timeline" to days.map { d -> obj("date" to d.toString(), "regime" to regime(stats(d)).s("name")) },
            "best" to moves.take(2).map { line(it.first, it.second) }, "worst" to moves.takeLast(2).reversed().map { line(it.first, it.second) },
            "key_events" to events.filter { it["importance"]?.jsonPrimitive?.int == 3 }.flatMap { e ->
                history(e).filter { it.first.isAfter(from) }.map { (d, actual, forecast) ->
                    val move = reactions(e, d)["nifty"]
                    obj("name" to e.s("title"), "detail" to "$d: actual ${plain(actual)} vs forecast ${plain(forecast)}" + (move?.let { ", Nifty ${pct(it)}" } ?: ""), "type" to surprise(actual, forecast))
                }
            },
            "levels_to_watch" to stats.flatMap { s ->
                listOfNotNull(s.supports.firstOrNull()?.let { obj("name" to "${s.name} support", "level" to r2(it.price), "note" to "${touches(it.touches)} since ${it.firstSeen}") },
                    s.resistances.firstOrNull()?.let { obj("name" to "${s.name} resistance", "level" to r2(it.price), "note" to "${touches(it.touches)} since ${it.firstSeen}") })
            },
            "studies" to listOf(obj(
                "id" to "nifty-month", "title" to "Nifty 50 daily changes this month", "n" to changes.size, "period" to "${days.first()} to ${days.last()}",
                "result" to "${changes.count { it > 0 }} up, ${changes.count { it < 0 }} down", "series" to changes.map(::r2),
            )),
            *meta(lastDate),
        )
    }

    /** An answer from the figures of the symbols [question] names (or [asked]), else the whole market. */
    fun answer(question: String, asked: List<String>): JsonObject {
        val q = question.lowercase(Locale.ROOT)
        val named = symbols.filter { s ->
            s.s("id") in asked || (listOfNotNull(s.s("id"), s.s("name")) + (s["aliases"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()))
                .any { Regex("\\b" + Regex.escape(it.lowercase(Locale.ROOT)) + "\\b").containsMatchIn(q) }
        }.mapNotNull { stat(it.s("id")!!) }
        if (named.isEmpty()) {
            val regime = regime(stats())
            return obj("answer" to "No market I know is named in the question. Overall the tape is ${regime.s("name")}: " +
                regime["evidence"]!!.jsonArray.first().jsonPrimitive.content + ".", "evidence" to regime["evidence"])
        }
        val stories = named.map { it.story() }
        val lead = named.first()
        return obj(
            "answer" to stories.joinToString(" ") { it.first }, "evidence" to stories.flatMap { it.second },
            "chart_series" to lead.closes.takeLast(30).map(::r2), "studies" to listOf(study(lead.backtests()[1], lead)),
        )
    }
}

/** An analyst job: done on the second look, as a real one takes a while. */
private class Job(val question: String, val symbols: List<String>) {
    val looks = AtomicInteger()
}

/** The insights and analyst routes of the stand-in. */
fun KeelServer.insightsRoutes() {
    val base = "/actions/markets/insights"
    val market by lazy { Market(data) }
    fun day(s: String?) = s?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw Refusal(400, "bad date $it") }
    route("GET", "$base/symbols") { JsonArray(market.symbols.map { JsonObject(it - "session" - "zone") }) }
    route("GET", "$base/overview") { c -> market.overview(day(c.query["date"]) ?: market.lastDate) }
    route("GET", "$base/month") { market.month() }
    route("GET", "$base/chart") { c -> market.chart(c.param("symbol"), c.query["interval"] ?: "1d", c.query["limit"]?.toIntOrNull() ?: 260) }
    route("GET", "$base/events") { c ->
        val date = day(c.param("date"))!!
        obj("events" to market.occurrences(date, (c.query["days"]?.toIntOrNull() ?: 1).coerceIn(1, 31)).sortedBy { it.s("time_ist") }, *market.meta(market.lastDate))
    }
    route("GET", "$base/events/{id}") { c -> market.detail(c.param("id")) }

    val jobs = ConcurrentHashMap<String, Job>()
    val next = AtomicInteger()
    route("POST", "/actions/markets/analyst/ask") { c ->
        val body = c.json().jsonObject
        val question = body.s("question")?.trim().orEmpty().ifEmpty { throw Refusal(400, "a question is needed") }
        val id = "job-${next.incrementAndGet()}"
        jobs[id] = Job(question, body["symbols"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList())
        obj("id" to id, "status" to "queued")
    }
    route("GET", "/actions/markets/analyst/jobs/{id}") { c ->
        val id = c.param("id")
        val job = jobs[id] ?: throw Refusal(404, "no job $id")
        if (job.looks.incrementAndGet() < 2) obj("id" to id, "status" to "running")
        else obj("id" to id, "status" to "done", "result" to market.answer(job.question, job.symbols))
    }
}
