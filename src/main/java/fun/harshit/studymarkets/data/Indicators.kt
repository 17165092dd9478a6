package `fun`.harshit.studymarkets.data

import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.insights.Candle
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Locale
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * An indicator of the server's catalogue: its id and name, its parameters with their defaults, the
 * lines it gives and whether it is drawn over the price (else in a pane of its own).
 */
@Serializable
data class SrvInd(
    val id: String,
    val name: String,
    val params: Map<String, Double> = emptyMap(),
    val lines: List<String> = listOf("value"),
    val overlay: Boolean = false,
)

/** A built-in indicator that the app computes from the candles itself. */
enum class Spec(val title: String, val params: List<String>, val defaults: List<Double>, val lines: List<String>, val overlay: Boolean) {
    SMA("SMA", listOf("period"), listOf(20.0), listOf("sma"), true),
    EMA("EMA", listOf("period"), listOf(50.0), listOf("ema"), true),
    BB("Bollinger", listOf("period", "width"), listOf(20.0, 2.0), listOf("upper", "mid", "lower"), true),
    RSI("RSI", listOf("period"), listOf(14.0), listOf("rsi"), false),
}

/**
 * An indicator on the chart: a built-in [Spec] or a server indicator ([server]), with its parameter
 * names, values and defaults, its lines, its colour (hex) and the title the user gave it.
 */
@Serializable
data class Inst(
    val id: String,
    val name: String,
    val server: Boolean,
    val names: List<String>,
    val params: List<Double>,
    val defaults: List<Double>,
    val lines: List<String>,
    val overlay: Boolean,
    val color: String,
    val title: String = "",
) {
    companion object {
        /** The title the user gave, else the name with its parameters: "SMA(20)". */
        fun label(inst: Inst): String = inst.title.ifBlank {
            inst.name + if (inst.params.isEmpty()) "" else inst.params.joinToString(", ", "(", ")", transform = Indicators::formatParam)
        }

        fun of(spec: Spec, color: String) = Inst(spec.name, spec.title, false, spec.params, spec.defaults, spec.defaults, spec.lines, spec.overlay, color)

        fun of(ind: SrvInd, color: String) =
            Inst(ind.id, ind.name, true, ind.params.keys.toList(), ind.params.values.toList(), ind.params.values.toList(), ind.lines, ind.overlay, color)
    }
}

/** The built-in indicators' maths, the parameters' rules and the formats the chart and the tools show. */
object Indicators {
    /** The colours new indicators take in turn. */
    val PALETTE = listOf("#F59E0B", "#3B82F6", "#A855F7", "#EC4899", "#14B8A6", "#64748B")

    /** What a new chart shows, and what "Reset" puts back. */
    val DEFAULTS: List<Inst> get() = listOf(Inst.of(Spec.SMA, PALETTE[0]))

    /** A value as the readouts show it: "—" for none, thousands grouped from 1,000 on. */
    @JvmStatic
    fun formatValue(value: Double?): String = when {
        value == null || value.isNaN() -> "—"
        abs(value) >= 1000 -> String.format(Locale.US, "%,.0f", value)
        else -> String.format(Locale.US, "%.2f", value)
    }

    /** A parameter as the editor and labels show it: 20, 2.5. */
    fun formatParam(value: Double): String = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

    /**
     * The parameters typed in [texts] for [names]: a blank one takes its default; a period is a whole
     * number from 1 to 500; any other is a number above 0. A text that breaks the rule fails with
     * the message the editor shows.
     */
    fun parseParams(texts: List<String>, names: List<String>, defaults: List<Double>): Result<List<Double>> = runCatching {
        names.indices.map { i ->
            val text = texts.getOrElse(i) { "" }.trim()
            val v = if (text.isEmpty()) defaults[i] else text.toDoubleOrNull() ?: throw IllegalArgumentException("${names[i]}: not a number")
            if (names[i] == "period") require(v % 1.0 == 0.0 && v in 1.0..500.0) { "period: a whole number from 1 to 500" }
            else require(v > 0) { "${names[i]}: above 0" }
            v
        }
    }

    /** The lines of [inst] over [candles]: computed here for a built-in one, by the server for the rest; blocking. */
    fun lines(inst: Inst, symbol: String, range: String, candles: List<Candle>): Map<String, List<Double?>> =
        if (inst.server) ServerIndicators.values(inst, symbol, range, candles.size) else compute(inst, candles.map { it.c })

    /** The lines of built-in [inst] over [closes], each as long as they are, null where not defined yet. */
    fun compute(inst: Inst, closes: List<Double>): Map<String, List<Double?>> {
        val n = inst.params.first().toInt()
        return when (Spec.valueOf(inst.id)) {
            Spec.SMA -> mapOf("sma" to sma(closes, n))
            Spec.EMA -> mapOf("ema" to ema(closes, n))
            Spec.RSI -> mapOf("rsi" to rsi(closes, n))
            Spec.BB -> {
                val mid = sma(closes, n)
                val dev = closes.indices.map { i -> mid[i]?.let { m -> sqrt(closes.subList(i + 1 - n, i + 1).sumOf { (it - m) * (it - m) } / n) } }
                val k = inst.params[1]
                mapOf("upper" to mid.mapIndexed { i, m -> m?.plus(k * dev[i]!!) }, "mid" to mid, "lower" to mid.mapIndexed { i, m -> m?.minus(k * dev[i]!!) })
            }
        }
    }

    fun sma(x: List<Double>, n: Int): List<Double?> = x.indices.map { i -> if (i + 1 < n) null else x.subList(i + 1 - n, i + 1).average() }

    /** Exponential average, seeded with the simple average of the first [n]. */
    fun ema(x: List<Double>, n: Int): List<Double?> {
        val k = 2.0 / (n + 1)
        var prev: Double? = null
        return x.indices.map { i ->
            if (i + 1 < n) null else (prev?.let { it + k * (x[i] - it) } ?: x.subList(0, n).average()).also { prev = it }
        }
    }

    /** Wilder's relative strength over [n] changes. */
    fun rsi(x: List<Double>, n: Int): List<Double?> {
        var up = 0.0
        var down = 0.0
        return x.indices.map { i ->
            if (i == 0) return@map null
            val d = x[i] - x[i - 1]
            if (i <= n) { up += maxOf(d, 0.0) / n; down += maxOf(-d, 0.0) / n } else { up = (up * (n - 1) + maxOf(d, 0.0)) / n; down = (down * (n - 1) + maxOf(-d, 0.0)) / n }
            if (i < n) null else if (down == 0.0) 100.0 else 100 - 100 / (1 + up / down)
        }
    }
}

/** The server's indicator catalogue and the values it computes from the candles. */
object ServerIndicators {
    @Volatile private var catalogue: List<SrvInd>? = null

    /** The catalogue, asked once until [forget]; blocking. */
    fun catalogue(): List<SrvInd> = catalogue ?: MarketsStore.json.decodeFromJsonElement(
        ListSerializer(SrvInd.serializer()), MarketsStore.get("/actions/markets/indicators"),
    ).also { catalogue = it }

    fun forget() { catalogue = null }

    /** The lines of server indicator [inst] over the last [count] candles of [symbol] at [range]; blocking. */
    fun values(inst: Inst, symbol: String, range: String, count: Int): Map<String, List<Double?>> {
        val params = inst.params.joinToString(",", transform = Indicators::formatParam)
        val answer = MarketsStore.get("/actions/markets/indicators/${Markets.enc(inst.id)}?symbol=${Markets.enc(symbol)}&range=${Markets.enc(range)}&limit=$count&params=$params")
        return answer.jsonObject["lines"]!!.jsonObject.mapValues { (_, v) ->
            val got = v.jsonArray.map { it.jsonPrimitive.doubleOrNull }
            List(maxOf(0, count - got.size)) { null } + got.takeLast(count)
        }
    }

    /** A server indicator's value as the readouts show it. */
    @JvmStatic
    fun formatValue(value: Double?): String = Indicators.formatValue(value)
}
