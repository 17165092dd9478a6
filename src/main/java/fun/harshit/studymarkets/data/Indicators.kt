package `fun`.harshit.studymarkets.data

import kotlinx.serialization.Serializable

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
        fun label(inst: Inst): String = TODO("#7")
    }
}

/** The built-in indicators' maths and the formats the chart and the tools show. */
object Indicators {
    /** A value as the readouts show it: "—" for none. */
    @JvmStatic
    fun formatValue(value: Double?): String = TODO("#7")
}

/** The server's indicator catalogue and the values it computes from the candles. */
object ServerIndicators {
    /** A server indicator's value as the readouts show it. */
    @JvmStatic
    fun formatValue(value: Double?): String = TODO("#7")
}
