package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.ui.appTheme
import `fun`.harshit.studymarkets.insights.Candle
import kotlin.math.ln
import kotlin.math.max

/** The vertical scale of a pane: [lo] at the bottom, [hi] at the top, on a log axis when [log]. */
class Scale(val lo: Double, val hi: Double, val log: Boolean = false) {
    private fun f(v: Double) = if (log) ln(max(v, 1e-9)) else v

    /** The y of [v] in a pane [height] tall. */
    fun y(v: Double, height: Float): Float {
        val span = (f(hi) - f(lo)).takeIf { it > 0 } ?: 1.0
        return (height * (1 - (f(v) - f(lo)) / span)).toFloat()
    }

    /** The value at [y] in a pane [height] tall. */
    fun value(y: Float, height: Float): Double {
        val u = f(lo) + (1 - y / height) * (f(hi) - f(lo))
        return if (log) kotlin.math.exp(u) else u
    }

    companion object {
        /** A scale over [values] with a margin of 4% above and below. */
        fun over(values: List<Double>, log: Boolean = false): Scale {
            val lo = values.minOrNull() ?: 0.0
            val hi = values.maxOrNull() ?: 1.0
            val pad = (hi - lo).takeIf { it > 0 }?.times(0.04) ?: max(1e-6, hi * 0.01)
            return Scale(if (log) lo else lo - pad, hi + pad, log)
        }
    }
}

/**
 * What a price pane shows: the candles in view on [scale], in look [pick], with or without the
 * [grid], the drawn [levels] and the crosshair at candle [cross]. It is a list of the candles, so the
 * Java draw callback can hand it on.
 */
class Frame(
    val candles: List<Candle>,
    val scale: Scale,
    val pick: ChartPick = ChartPick.CANDLES,
    val grid: Boolean = true,
    val levels: List<Double> = emptyList(),
    val cross: Int? = null,
) : List<Candle> by candles

/** One line of a pane: a value per candle in view (null where there is none), on [scale]. */
class Line(val values: List<Double?>, val scale: Scale, val color: Color)

/** The x of the middle of candle [i] of [n] across [width]. */
private fun x(i: Int, n: Int, width: Float) = (i + 0.5f) * width / n

/** Draws the candles of a price pane: a [Frame], or plain candles on their own scale. */
fun drawCandles(items: List<Candle>, scope: DrawScope): Any = with(scope) {
    val f = items as? Frame ?: Frame(items, Scale.over(items.flatMap { listOf(it.h, it.l) }))
    val look = appTheme()
    val (w, h) = size.width to size.height
    val n = f.size.coerceAtLeast(1)
    if (f.grid) {
        for (k in 1..3) drawLine(look.border, Offset(0f, h * k / 4), Offset(w, h * k / 4), 1f)
        for (k in 1..5) drawLine(look.border, Offset(w * k / 6, 0f), Offset(w * k / 6, h), 1f)
    }
    val body = (w / n * 0.7f).coerceAtLeast(1f)
    if (f.pick == ChartPick.LINE) {
        val path = Path()
        f.forEachIndexed { i, c -> if (i == 0) path.moveTo(x(i, n, w), f.scale.y(c.c, h)) else path.lineTo(x(i, n, w), f.scale.y(c.c, h)) }
        drawPath(path, look.primary, style = Stroke(2.dp.toPx()))
    } else {
        f.forEachIndexed { i, c ->
            val color = if (c.c >= c.o) look.up else look.down
            val cx = x(i, n, w)
            drawLine(color, Offset(cx, f.scale.y(c.h, h)), Offset(cx, f.scale.y(c.l, h)), 1.5f)
            if (f.pick == ChartPick.BARS) {
                drawLine(color, Offset(cx - body / 2, f.scale.y(c.o, h)), Offset(cx, f.scale.y(c.o, h)), 1.5f)
                drawLine(color, Offset(cx, f.scale.y(c.c, h)), Offset(cx + body / 2, f.scale.y(c.c, h)), 1.5f)
            } else {
                val top = f.scale.y(maxOf(c.o, c.c), h)
                drawRect(color, Offset(cx - body / 2, top), Size(body, (f.scale.y(minOf(c.o, c.c), h) - top).coerceAtLeast(1f)))
            }
        }
    }
    val dash = PathEffect.dashPathEffect(floatArrayOf(8f, 6f))
    f.levels.forEach { drawLine(look.warn, Offset(0f, f.scale.y(it, h)), Offset(w, f.scale.y(it, h)), 1.5f, pathEffect = dash) }
    f.cross?.takeIf { it in f.indices }?.let { i ->
        drawLine(look.inkMuted, Offset(x(i, n, w), 0f), Offset(x(i, n, w), h), 1f, pathEffect = dash)
        drawLine(look.inkMuted, Offset(0f, f.scale.y(f[i].c, h)), Offset(w, f.scale.y(f[i].c, h)), 1f, pathEffect = dash)
    }
    Unit
}

/** Draws line [index] of [series] across its pane, broken where a value is missing. */
fun drawChartSeries(series: List<Line>, index: Int, scope: DrawScope): Any = with(scope) {
    val line = series[index]
    val n = line.values.size.coerceAtLeast(1)
    val path = Path()
    var open = false
    line.values.forEachIndexed { i, v ->
        if (v == null) { open = false; return@forEachIndexed }
        val p = Offset(x(i, n, size.width), line.scale.y(v, size.height))
        if (open) path.lineTo(p.x, p.y) else path.moveTo(p.x, p.y)
        open = true
    }
    drawPath(path, line.color, style = Stroke(1.5.dp.toPx()))
    Unit
}

/**
 * Bars of [values] scaled to the largest, [height] dp tall in [color] (ARGB), with a dashed line at
 * [ref] when given and bar [selected] (if any) marked in the ink colour.
 */
@Composable
fun barChart(values: List<Double>, ref: Double?, color: Long, height: Int, selected: Int): Any {
    val ink = appTheme().ink
    Canvas(Modifier.fillMaxWidth().height(height.dp).semantics { contentDescription = "Bars, ${values.size}" }) {
        val top = (values.maxOrNull() ?: 0.0).takeIf { it > 0 } ?: return@Canvas
        val n = values.size
        val bar = (size.width / n * 0.7f).coerceAtLeast(1f)
        values.forEachIndexed { i, v ->
            val hgt = (v / top * size.height).toFloat()
            drawRect(if (i == selected) ink else Color(color), Offset(x(i, n, size.width) - bar / 2, size.height - hgt), Size(bar, hgt))
        }
        ref?.let {
            val y = (size.height * (1 - it / top)).toFloat()
            drawLine(ink, Offset(0f, y), Offset(size.width, y), 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)))
        }
    }
    return Unit
}
