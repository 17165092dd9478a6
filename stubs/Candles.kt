/*
 * Stand-in market data for the Keel server stand-in: a year of daily candles per symbol, read from
 * stubs/data/candles/<SYMBOL>.csv (date,open,high,low,close,volume), and the other intervals
 * derived from them. Weekly candles ("1w") group the days of each ISO week. Intraday candles ("5m",
 * "15m", "1h") are derived, not recorded: each day's session (`session` and `zone` of the symbol in
 * stubs/data/symbols.json) is cut into equal bars along a path from the open to the day's low and
 * high (the low first on an up day) and on to the close; each bar takes an equal share of the volume.
 */
package stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.IsoFields
import java.util.concurrent.ConcurrentHashMap

/** A candle from [t] until [end] (epoch ms); [date] is its trading day. */
data class Bar(val t: Long, val end: Long, val date: LocalDate, val o: Double, val h: Double, val l: Double, val c: Double, val v: Double)

private val dailyCache = ConcurrentHashMap<String, List<Bar>>()
private val catalogCache = ConcurrentHashMap<String, List<JsonObject>>()

/** The symbols of stubs/data/symbols.json. */
fun symbolCatalog(data: File): List<JsonObject> = catalogCache.getOrPut(data.path) {
    Json.parseToJsonElement(File(data, "symbols.json").readText()).jsonArray.map { it.jsonObject }
}

private fun minutes(interval: String): Int? = when (interval) {
    "5m" -> 5
    "15m" -> 15
    "1h" -> 60
    else -> null
}

/** The candles of [symbol] (an id or one of its aliases) at [interval] (5m, 15m, 1h, 1d, 1w), the last [limit] of them; null for an unknown symbol or interval. */
fun candles(data: File, symbol: String, interval: String = "1d", limit: Int = Int.MAX_VALUE): List<Bar>? {
    val info = symbolCatalog(data).firstOrNull { s ->
        s["id"]?.jsonPrimitive?.content == symbol || (s["aliases"] as? JsonArray)?.any { it.jsonPrimitive.content == symbol } == true
    } ?: return null
    val id = info["id"]!!.jsonPrimitive.content
    val zone = ZoneId.of(info["zone"]?.jsonPrimitive?.content ?: "UTC")
    val (from, to) = (info["session"]?.jsonPrimitive?.content ?: "00:00-24:00").split('-').map {
        if (it == "24:00") 1440 else LocalTime.parse(it).toSecondOfDay() / 60
    }
    val daily = dailyCache.getOrPut(File(data, id).path) {
        val file = File(data, "candles/$id.csv").takeIf { it.exists() } ?: return null
        file.readLines().drop(1).filter { it.isNotBlank() }.map { line ->
            val f = line.split(',')
            val date = LocalDate.parse(f[0])
            val open = date.atStartOfDay(zone).toInstant().toEpochMilli()
            Bar(open + from * 60_000L, open + to * 60_000L, date, f[1].toDouble(), f[2].toDouble(), f[3].toDouble(), f[4].toDouble(), f[5].toDouble())
        }
    }
    val bars = when (interval) {
        "1d" -> daily
        "1w" -> daily.groupBy { it.date.get(IsoFields.WEEK_BASED_YEAR) * 100 + it.date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) }.values.map { w ->
            Bar(w.first().t, w.last().end, w.first().date, w.first().o, w.maxOf { it.h }, w.minOf { it.l }, w.last().c, w.sumOf { it.v })
        }
        else -> {
            val step = minutes(interval) ?: return null
            val perDay = (to - from + step - 1) / step
            daily.takeLast(minOf(daily.size, limit / perDay + 1)).flatMap { split(it, to - from, step) }
        }
    }
    return bars.takeLast(minOf(limit, bars.size))
}

/** One day cut into bars of [step] minutes of its [length]-minute session. */
private fun split(day: Bar, length: Int, step: Int): List<Bar> {
    val up = day.c >= day.o
    val points = listOf(0.0 to day.o, 1 / 3.0 to (if (up) day.l else day.h), 2 / 3.0 to (if (up) day.h else day.l), 1.0 to day.c)
    fun at(u: Double): Double {
        val i = points.indexOfLast { it.first <= u }.coerceAtMost(points.size - 2)
        val (u0, p0) = points[i]
        val (u1, p1) = points[i + 1]
        return p0 + (p1 - p0) * (u - u0) / (u1 - u0)
    }
    val n = (length + step - 1) / step
    return (0 until n).map { k ->
        val u0 = k * step / length.toDouble()
        val u1 = minOf(length, (k + 1) * step) / length.toDouble()
        val inside = points.filter { it.first > u0 && it.first < u1 }.map { it.second } + at(u0) + at(u1)
        val start = day.t + 60_000L * k * step
        Bar(start, minOf(day.end, start + step * 60_000L), day.date, at(u0), inside.max(), inside.min(), at(u1), day.v / n)
    }
}
