package `fun`.harshit.studymarkets.insights

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/** Text for the numbers, figures, dates and reactions that the insights screens show. */
object Fmt {
    private const val NONE = "\u2014"
    private val day = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH)
    private val stamp = DateTimeFormatter.ofPattern("d MMM, HH:mm", Locale.ENGLISH)

    /** Below this many cases a study or a reaction average is weak evidence. */
    const val WEAK_N = 10

    /** Known reaction keys in the order they are shown; `_bp` ones are basis points. */
    val reactionKeys = listOf("nifty", "banknifty", "reliance", "tcs", "usdinr", "gold", "btc", "in10y_bp", "us10y_bp")

    private val reactionLabels = mapOf(
        "nifty" to "Nifty", "banknifty" to "Bank Nifty", "reliance" to "Reliance", "tcs" to "TCS",
        "usdinr" to "USD/INR", "gold" to "Gold", "btc" to "Bitcoin", "in10y_bp" to "India 10Y", "us10y_bp" to "US 10Y",
    )

    fun price(v: Double): String = String.format(Locale.US, if (abs(v) < 1) "%,.4f" else "%,.2f", v)

    fun plain(v: Double, decimals: Int): String = String.format(Locale.US, "%.${decimals}f", v)

    /** A signed percent, e.g. +1.25%; a dash for none. */
    fun pct(v: Double?, decimals: Int = 2): String =
        if (v == null) NONE else (if (v > 0) "+" else "") + plain(v, decimals) + "%"

    fun bp(v: Double?): String = if (v == null) NONE else (if (v > 0) "+" else "") + v.roundToInt() + " bp"

    /** A figure as sent, with [unit] added when the text lacks it. */
    fun fig(f: Fig?, unit: String?): String? {
        if (f == null) return null
        val u = unit?.trim().orEmpty()
        return when {
            u.isEmpty() || f.value == null || f.text.endsWith(u) || f.text.last().isLetter() -> f.text
            u == "%" -> f.text + u
            else -> f.text + " " + u
        }
    }

    /** "Today", "Tomorrow", "Yesterday" or e.g. "Thu 12 Jun" for an ISO date; null when unreadable. */
    fun dayLabel(iso: String?): String? {
        val date = iso?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: return null
        return when (date.toEpochDay() - InsightsEnv.today().toEpochDay()) {
            0L -> "Today"
            1L -> "Tomorrow"
            -1L -> "Yesterday"
            else -> date.format(day)
        }
    }

    /** What a release is compared with: the forecast, an estimate, or the previous figure. */
    fun consensusLine(forecast: Fig?, previous: Fig?, unit: String?, derived: Boolean): String {
        val prev = fig(previous, unit)
        val fc = fig(forecast, unit)
            ?: return if (prev != null) "No consensus forecast; compared with the previous $prev" else "No forecast or previous figure"
        val prevText = prev?.let { "previous $it" } ?: "no previous figure"
        return if (derived) "No published consensus; estimate $fc from past releases, $prevText" else "Forecast $fc, $prevText"
    }

    fun importanceLabel(importance: Int): String = when (importance) {
        3 -> "High importance"
        2 -> "Medium importance"
        else -> "Low importance"
    }

    /** Known keys first in [reactionKeys] order, then the others as sent. */
    fun orderedReactions(m: Map<String, Double>): List<Pair<String, Double>> =
        reactionKeys.mapNotNull { k -> m[k]?.let { k to it } } + m.filterKeys { it !in reactionKeys }.toList()

    fun reactionLabel(key: String): String = reactionLabels[key]
        ?: key.removeSuffix("_bp").replace('_', ' ').replaceFirstChar { it.titlecase(Locale.ENGLISH) }

    fun reactionText(key: String, value: Double): String = if (key.endsWith("_bp")) bp(value) else pct(value)

    fun weak(n: Int?): Boolean = n != null && n < WEAK_N

    /** The word the server gave, capitalised, else the value as a percent. */
    fun confidence(c: Confidence?): String? = c?.label?.replaceFirstChar { it.titlecase(Locale.ENGLISH) }
        ?: c?.value?.let { "${(it * 100).roundToInt()}%" }

    /** A timestamp as "12 Jun, 15:30 IST", a date as "Thu 12 Jun"; other text as it is. */
    fun dataAsOf(s: String?): String? {
        val t = s?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        runCatching { OffsetDateTime.parse(t) }.getOrNull()?.let { return it.atZoneSameInstant(IST).format(stamp) + " IST" }
        if (t.length > 10) InsightsParse.isoToMs(t)?.let { return Instant.ofEpochMilli(it).atZone(IST).format(stamp) + " IST" }
        return dayLabel(t) ?: t
    }

    /** e.g. "RSI14 < 30: 62% hit, avg +1.40% over 10d (n=23, 2025-2026)". */
    fun backtestLine(b: Backtest): String {
        val parts = listOfNotNull(
            b.hitRate?.let { "${(if (it <= 1.0) it * 100 else it).roundToInt()}% hit" },
            b.avgFwdReturn?.let { "avg ${pct(it)}" + (b.horizon?.let { h -> " over $h" } ?: "") },
        )
        val sample = listOfNotNull(b.n?.let { "n=$it" }, b.samplePeriod).joinToString(", ")
        return b.rule + (if (parts.isEmpty()) "" else ": " + parts.joinToString(", ")) +
            (if (sample.isEmpty()) "" else " ($sample)") + (b.note?.let { ". $it" } ?: "")
    }

    fun classLabel(c: String?): String? = when (c) {
        null -> null
        "beat" -> "Above forecast"
        "miss" -> "Below forecast"
        "inline", "in_line", "in-line" -> "In line"
        else -> c.replaceFirstChar { it.titlecase(Locale.ENGLISH) }
    }

    fun classTone(c: String?): Tone = when (c) {
        "beat" -> Tone.Up
        "miss" -> Tone.Down
        else -> Tone.Neutral
    }
}
