package `fun`.harshit.studymarkets.insights

import java.util.Locale

/** The tone (colour sense) and words for regimes, trends, RSI, changes and biases. */
object Tones {
    private fun key(s: String?) = s?.trim()?.lowercase(Locale.ROOT)?.replace('_', '-')?.replace(' ', '-').orEmpty()

    fun regime(name: String): Tone = when {
        key(name).let { it.startsWith("risk-on") || it.startsWith("bull") } -> Tone.Up
        key(name).let { it.startsWith("risk-off") || it.startsWith("bear") } -> Tone.Down
        key(name) in setOf("mixed", "choppy", "volatile", "unclear", "transition") -> Tone.Warn
        else -> Tone.Neutral
    }

    /** e.g. "risk_on" gives "Risk-on". */
    fun regimeLabel(name: String): String = key(name).ifEmpty { "unclear" }.replaceFirstChar { it.titlecase(Locale.ENGLISH) }

    fun trend(t: String?): TrendKind? = when (key(t)) {
        "up", "uptrend", "rising", "bullish", "higher" -> TrendKind.Up
        "down", "downtrend", "falling", "bearish", "lower" -> TrendKind.Down
        "flat", "sideways", "range", "ranging", "neutral" -> TrendKind.Flat
        else -> null
    }

    /** A pill for RSI 14: overbought from 70, oversold to 30. */
    fun rsi(v: Double?): Pair<String, Tone>? = when {
        v == null -> null
        v >= 70 -> "RSI ${v.toInt()} overbought" to Tone.Warn
        v <= 30 -> "RSI ${v.toInt()} oversold" to Tone.Warn
        else -> "RSI ${v.toInt()}" to Tone.Neutral
    }

    fun change(v: Double?): Tone = when {
        v == null || v == 0.0 -> Tone.Neutral
        v > 0 -> Tone.Up
        else -> Tone.Down
    }

    fun bias(b: String?): Tone = when (biasWord(b)) {
        "bullish" -> Tone.Up
        "bearish" -> Tone.Down
        "mixed" -> Tone.Warn
        else -> Tone.Neutral
    }

    fun biasLabel(b: String?): String = if (b.isNullOrBlank()) "No bias" else biasWord(b).replaceFirstChar { it.titlecase(Locale.ENGLISH) }

    /** bullish, bearish, mixed, neutral or unknown. */
    fun biasWord(b: String?): String = when (key(b)) {
        "bullish", "positive", "up", "long", "risk-on" -> "bullish"
        "bearish", "negative", "down", "short", "risk-off" -> "bearish"
        "mixed" -> "mixed"
        "neutral", "flat", "sideways" -> "neutral"
        else -> "unknown"
    }
}

/** Titles, short tags and the display order of the asset groups. */
object GroupMeta {
    private val known = listOf(
        Triple("india", "Indian equities", "IN"),
        Triple("us", "US equities", "US"),
        Triple("global", "Global equities", "GLB"),
        Triple("rates", "Rates", "RTS"),
        Triple("fx", "Currencies", "FX"),
        Triple("commodities", "Commodities", "CMD"),
        Triple("crypto", "Crypto", "CRY"),
    )

    fun title(id: String): String =
        known.firstOrNull { it.first == id }?.second ?: id.replace('_', ' ').replaceFirstChar { it.titlecase(Locale.ENGLISH) }

    fun short(id: String): String = known.firstOrNull { it.first == id }?.third ?: id.take(3).uppercase(Locale.ROOT)

    /** The place of group [id] in the display order; unknown groups come last. */
    internal fun rank(id: String): Int = known.indexOfFirst { it.first == id }.let { if (it < 0) known.size else it }

    /** Known groups in their order, then the others by title. */
    fun sorted(groups: List<Group>): List<Group> = groups.sortedWith(compareBy({ rank(it.id) }, { it.title }))
}
