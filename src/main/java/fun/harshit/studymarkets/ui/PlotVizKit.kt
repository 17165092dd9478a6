package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.sp
import app.ui.Spacing
import app.ui.ToggleChip
import app.ui.appTheme
import `fun`.harshit.studymarkets.data.PData
import `fun`.harshit.studymarkets.data.PPanel
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/** The part of the x domain the open dashboard shows, as fractions from and to (0..1). */
val LocalPlotWindow = compositionLocalOf { 0f to 1f }

/** A value on an axis and in a tooltip, as UiRouteFn formats them. */
@Suppress("UNCHECKED_CAST")
val axisText = UiRouteFn(19) as (Double?) -> String

@Suppress("UNCHECKED_CAST")
val tipText = UiRouteFn(20) as (Double?) -> String

/** Shows one of the Java restart lambdas (a `(Composer, Int)` function) as content. */
@Composable
fun ShowLambda(content: Any) {
    @Suppress("UNCHECKED_CAST")
    (content as @Composable () -> Unit)()
}

/** Marks a visualisation for accessibility: it is read as an image, its text nodes carry the values. */
fun kitSemantics(receiver: SemanticsPropertyReceiver): Any {
    receiver.role = Role.Image
    return Unit
}

/** The step of about [count] ticks over [span]: 1, 2 or 5 times a power of ten. */
fun niceStep(span: Double, count: Int): Double {
    if (span <= 0 || span.isNaN()) return 1.0
    val raw = span / count.coerceAtLeast(1)
    val mag = 10.0.pow(floor(log10(raw)))
    val f = raw / mag
    return mag * when { f <= 1 -> 1.0; f <= 2 -> 2.0; f <= 5 -> 5.0; else -> 10.0 }
}

/** Round ticks within [min]..[max], about [count] steps apart. */
fun niceTicks(min: Double, max: Double, count: Int = 4): List<Double> {
    val step = niceStep(max - min, count)
    val first = Math.ceil(min / step - 1e-9) * step
    return generateSequence(first) { it + step }.takeWhile { it <= max + step * 1e-9 }.map { if (abs(it) < step * 1e-9) 0.0 else it }.toList()
}

/**
 * The domain that shows [values]: their range widened to round ticks (a flat series gets room
 * around it), from 0 when [zero] and every value is on one side; [min] and [max] text win.
 */
fun domain(values: List<Double>, min: String = "", max: String = "", zero: Boolean = false): Pair<Double, Double> {
    var lo = values.minOrNull() ?: 0.0
    var hi = values.maxOrNull() ?: 1.0
    if (zero) { lo = minOf(lo, 0.0); hi = maxOf(hi, 0.0) }
    if (lo == hi) { lo -= if (lo == 0.0) 1.0 else abs(lo) * 0.1; hi += if (hi == 0.0) 1.0 else abs(hi) * 0.1 }
    val step = niceStep(hi - lo, 4)
    lo = floor(lo / step) * step
    hi = Math.ceil(hi / step) * step
    val a = min.trim().toDoubleOrNull() ?: lo
    val b = max.trim().toDoubleOrNull() ?: hi
    return a to if (b > a) b else a + 1
}

/** [v] of the domain [d0]..[d1] placed on [r0]..[r1]. */
fun place(v: Double, d0: Double, d1: Double, r0: Float, r1: Float): Float =
    if (d1 == d0) (r0 + r1) / 2 else (r0 + (v - d0) / (d1 - d0) * (r1 - r0)).toFloat()

/** A short number: 1.2k, 3.4M, 0.0012. */
fun compact(v: Double): String {
    val a = abs(v)
    fun t(x: Double, s: String) = (if (abs(x) >= 100) "%.0f" else if (abs(x) >= 10) "%.1f" else "%.2f").format(x).let { if ('.' in it) it.trimEnd('0').trimEnd('.') else it } + s
    return when {
        a >= 1e9 -> t(v / 1e9, "B")
        a >= 1e6 -> t(v / 1e6, "M")
        a >= 1e3 -> t(v / 1e3, "k")
        a == 0.0 -> "0"
        a < 0.01 -> "%.2g".format(v)
        else -> t(v, "")
    }
}

/** `#rgb`, `#rrggbb` or `#aarrggbb` as a colour; null for anything else. */
fun parseHex(text: String): Color? {
    val h = text.trim().removePrefix("#")
    if (!text.trim().startsWith("#") || h.any { it.lowercaseChar() !in "0123456789abcdef" }) return null
    return when (h.length) {
        3 -> Color(("ff" + h.map { "$it$it" }.joinToString("")).toLong(16))
        6 -> Color(("ff$h").toLong(16))
        8 -> Color(h.toLong(16))
        else -> null
    }
}

/** The colour of a series or item. */
fun seriesColor(i: Int): Color = appTheme().accents.let { it[Math.floorMod(i, it.size)] }

/**
 * The colour of item [i] of a panel: by its colour-key value when the colour is a column, the
 * panel's hex colour for the first item, else the series colours in turn.
 */
fun vizColor(panel: PPanel, data: PData?, i: Int): Color {
    val keys = data?.keys.orEmpty()
    if (keys.isNotEmpty()) return seriesColor(keys.distinct().indexOf(keys.getOrElse(i) { "" }).coerceAtLeast(0))
    return parseHex(panel.color)?.takeIf { i == 0 } ?: seriesColor(if (parseHex(panel.color) != null) i - 1 else i)
}

/** Draws [text] with its top left at [x], [y], in the muted ink unless [color] is given. */
fun DrawScope.label(measurer: TextMeasurer, text: String, x: Float, y: Float, color: Color = appTheme().inkMuted, size: Float = 10f, alignEnd: Boolean = false) {
    val layout = measurer.measure(text, TextStyle(color = color, fontSize = size.sp))
    val left = if (alignEnd) x - layout.size.width else x
    val maxX = (this.size.width - layout.size.width).coerceAtLeast(0f)
    val maxY = (this.size.height - layout.size.height).coerceAtLeast(0f)
    drawText(layout, topLeft = Offset(left.coerceIn(0f, maxX), y.coerceIn(0f, maxY)))
}

/** A row of legend chips, each tapped through its click in [clicks]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VizLegend(items: List<Pair<String, Color>>, shown: (Int) -> Boolean, clicks: List<() -> Unit>, modifier: Modifier = Modifier) {
    FlowRow(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        items.forEachIndexed { i, (name, color) -> ToggleChip(name, color, shown(i), clicks[i]) }
    }
}
