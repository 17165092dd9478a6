/*
 * Draws the paper-trading charts and lays out their tables and legends with Compose. The canvas
 * routines take a DrawScope and lists of values, take a low and high from what is in view, and map
 * indices or times to x. They then paint lines, bars, ticks and labels that are kept inside the
 * canvas. paperPlotContent cuts a zoomed window from a plot's first series and hands it, with its
 * trades as indices, to a draw callback and a semantics callback; paperPlotLegend reads the same
 * window's end. The setters write slider, size and semantics state, and every public function
 * returns Unit typed as Any.
 */
package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.ui.Sizes
import app.ui.Spacing
import app.ui.appTheme
import app.ui.tabularFigures
import `fun`.harshit.studymarkets.data.Paper
import `fun`.harshit.studymarkets.data.PaperPlot
import `fun`.harshit.studymarkets.data.PaperSeries
import `fun`.harshit.studymarkets.data.PaperTrade
import kotlin.math.abs

/** A chart's measured size. */
@JvmName("onPaperChartSize")
fun onPaperChartSize(state: MutableState<IntSize>, size: IntSize?): Any {
    // A null size is stored as IntSize.Zero, so the state never holds null.
    state.value = size ?: IntSize.Zero
    return Unit
}

/** A zoom slider moved. */
fun paperSliderChange(value: Float, state: MutableState<Float>): Any {
    state.value = value
    return Unit
}

/** A legend entry reads out as [text]. */
fun paperLegendSemantics(text: String, receiver: SemanticsPropertyReceiver): Any {
    receiver.contentDescription = text
    return Unit
}

/** A chart reads out as its title and its series' values at [index]. */
fun configurePaperPlot(plot: PaperPlot, index: Int, receiver: SemanticsPropertyReceiver): Any {
    // Each series gives its value at index through Paper.money, or an en dash when index is past
    // its values; for example "Equity: Cash 1,000, Stock –" when Stock is shorter.
    receiver.contentDescription = plot.title + ": " + plot.series.joinToString(", ") { s ->
        "${s.name} ${s.values.getOrNull(index)?.let { Paper.money(it) } ?: "–"}"
    }
    return Unit
}

fun paperHeaderSemantics(receiver: SemanticsPropertyReceiver): Any {
    // Marks the node as a heading, so accessibility services can jump between header rows.
    receiver.heading()
    return Unit
}

fun paperRowSemantics(receiver: SemanticsPropertyReceiver): Any {
    // With isTraversalGroup set, accessibility reads the row's children together before it moves
    // on to the next row.
    receiver.isTraversalGroup = true
    return Unit
}

/** The y of [v] between [lo] and [hi] in a height of [h] (a flat range sits mid-height). */
private fun y(v: Double, lo: Double, hi: Double, h: Float): Float = if (hi - lo < 1e-9) h / 2 else (h * (1 - (v - lo) / (hi - lo))).toFloat()

private fun DrawScope.line(points: List<Offset>, color: Color, width: Float) {
    // With fewer than two points there is no segment to stroke, so nothing is drawn; the points
    // are joined in list order.
    if (points.size < 2) return
    val path = Path().apply { moveTo(points[0].x, points[0].y); points.drop(1).forEach { lineTo(it.x, it.y) } }
    drawPath(path, color, style = Stroke(width))
}

private fun DrawScope.label(measurer: TextMeasurer, text: String, style: TextStyle, at: Offset) {
    // Measures the text, then clamps its top-left corner so the whole label stays on the canvas.
    // An anchor at (size.width, 0) therefore puts the title flush top-right, and one at
    // size.height puts it flush at the bottom.
    val laid = measurer.measure(text, style)
    // coerceAtLeast(0f) keeps each clamp range valid when the label is wider or taller than the
    // canvas, which pins it to the left or top edge.
    drawText(laid, topLeft = Offset(at.x.coerceIn(0f, (size.width - laid.size.width).coerceAtLeast(0f)), at.y.coerceIn(0f, (size.height - laid.size.height).coerceAtLeast(0f))))
}

/**
 * A line of [values] from [first] until [last] over [count] slots, [weight] dp wide, with dots at
 * the [markers] (indices), a rule at [highlight], the [labels] (top, bottom) and the [title].
 */
fun drawPaperChart(
    values: List<Double>, first: Int, last: Int, weight: Float, count: Int, measurer: TextMeasurer, style: TextStyle,
    highlight: Int?, markers: List<Int>, labels: List<String>, title: String, scope: DrawScope,
): Any = with(scope) {
    val look = appTheme()
    // Both ends are clamped into the list and last is kept at or after first, so subList cannot
    // throw; for example, 10 values with first 8 and last 20 show indices 8 and 9.
    val shown = values.subList(first.coerceIn(0, values.size), last.coerceIn(first.coerceIn(0, values.size), values.size))
    // At least two points are needed for a range and a line.
    if (shown.size < 2) return@with Unit
    val lo = shown.min()
    val hi = shown.max()
    // The width is split into maxOf(count, shown.size) slots. With count 30 and 10 points shown,
    // step is width/29, so the line covers only the left 9/29 of the canvas.
    val step = size.width / (maxOf(count, shown.size) - 1).coerceAtLeast(1)
    // x counts from first, so the window starts at the left edge; y uses the shown points' low and
    // high, and a flat window sits at mid-height.
    fun at(i: Int) = Offset((i - first) * step, y(values[i], lo, hi, size.height))
    line(shown.indices.map { at(first + it) }, look.accent, weight.dp.toPx() * 2)
    // Markers and the highlight outside the window are dropped, so only in-view indices reach
    // at().
    markers.filter { it in first until first + shown.size }.forEach { drawCircle(look.secondary, 3.dp.toPx(), at(it)) }
    highlight?.takeIf { it in first until first + shown.size }?.let { drawLine(look.ink, Offset(at(it).x, 0f), Offset(at(it).x, size.height)) }
    labels.getOrNull(0)?.let { label(measurer, it, style, Offset(0f, 0f)) }
    labels.getOrNull(1)?.let { label(measurer, it, style, Offset(0f, size.height)) }
    label(measurer, title, style, Offset(size.width, 0f))
    Unit
}

/**
 * Bars of [values] from [first] until [last], one a row, growing right for a gain and left for a
 * loss from the middle, [scale] of the half width for the largest; each carries its [labels] text.
 */
fun drawPaperOverlay(scale: Float, first: Int, last: Int, values: List<Double>, measurer: TextMeasurer, style: TextStyle, labels: List<String>, scope: DrawScope): Any = with(scope) {
    val look = appTheme()
    // The window is half-open and capped at the list's size; each index draws one row of equal
    // height.
    val rows = (first until last.coerceAtMost(values.size)).toList()
    if (rows.isEmpty()) return@with Unit
    // The largest magnitude sets full length; all zeros fall back to 1.0, which avoids dividing by
    // zero and leaves every bar zero wide.
    val top = rows.maxOf { abs(values[it]) }.takeIf { it > 0 } ?: 1.0
    val h = size.height / rows.size
    val mid = size.width / 2
    rows.forEachIndexed { r, i ->
        val w = (abs(values[i]) / top * mid * scale).toFloat()
        val x = if (values[i] >= 0) mid else mid - w
        drawRect(if (values[i] >= 0) look.up else look.down, Offset(x, r * h + h * 0.2f), Size(w, h * 0.6f))
        // A gain's label goes at the left edge and a loss's just right of the middle, so the text
        // lands on the half its bar leaves empty.
        labels.getOrNull(i)?.let { label(measurer, it, style, Offset(if (values[i] >= 0) 0f else mid + 4.dp.toPx(), r * h + h * 0.2f)) }
    }
    drawLine(look.border, Offset(mid, 0f), Offset(mid, size.height))
    Unit
}

/**
 * [series] against [other] between the times [start] and [end] ([count] points), a dashed line at
 * [value], the [markers] (trades) as ticks at their times and a rule at index [highlight].
 */
fun drawPaperSeries(
    series: PaperSeries, value: Double, other: PaperSeries, measurer: TextMeasurer, style: TextStyle, count: Int,
    start: Long, end: Long, markers: List<PaperTrade>, highlight: Int?, scope: DrawScope,
): Any = with(scope) {
    val look = appTheme()
    // The indices whose time lies in start..end, both ends included.
    fun inside(s: PaperSeries) = s.times.indices.filter { s.times[it] in start..end }
    val a = inside(series)
    val b = inside(other)
    // end <= start would divide by zero in x(). The other series may have no points in range; its
    // line then draws nothing.
    if (a.size < 2 || end <= start) return@with Unit
    // The dashed value joins the range, so its line always falls on the canvas.
    val all = a.map { series.values[it] } + b.map { other.values[it] } + value
    val lo = all.min()
    val hi = all.max()
    // x is linear in time rather than in index, so uneven gaps between times show as uneven
    // spacing.
    fun x(t: Long) = (t - start).toFloat() / (end - start) * size.width
    fun pts(s: PaperSeries, idx: List<Int>) = idx.map { Offset(x(s.times[it]), y(s.values[it], lo, hi, size.height)) }
    drawLine(look.border, Offset(0f, y(value, lo, hi, size.height)), Offset(size.width, y(value, lo, hi, size.height)), pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 8f)))
    line(pts(other, b), look.inkMuted, 1.5.dp.toPx())
    line(pts(series, a), look.accent, 2.dp.toPx())
    markers.filter { it.time in start..end }.forEach { t ->
        val c = if (t.side == "buy") look.up else look.down
        drawLine(c, Offset(x(t.time), size.height - 8.dp.toPx()), Offset(x(t.time), size.height), strokeWidth = 2.dp.toPx())
    }
    // highlight indexes series.times and is drawn only when that time is within the range.
    highlight?.takeIf { it in series.times.indices && series.times[it] in start..end }?.let {
        drawLine(look.ink, Offset(x(series.times[it]), 0f), Offset(x(series.times[it]), size.height))
    }
    label(measurer, "${series.name} · ${other.name} · $count days", style, Offset(0f, 0f))
    Unit
}

/** [items] against [extra] from [start] until [end], a line each, [scale] spacing them. */
@Composable
fun paperListContent(items: List<String>, extra: List<String>, start: Int, end: Int, modifier: Modifier, scale: Float, changed: Int, defaults: Int): Any {
    val look = appTheme()
    // scale stretches the spacing between lines; a missing extra entry shows as empty text.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.xxs * scale)) {
        (start until end.coerceAtMost(items.size)).forEach { i ->
            Row(Modifier.fillMaxWidth()) {
                Text(items[i], Modifier.weight(1f), color = look.inkMuted, style = look.type.small)
                Text(extra.getOrElse(i) { "" }, style = look.type.small.merge(tabularFigures()))
            }
        }
    }
    return Unit
}

/** A table of [items] (names) and [extra] (values) from [start] until [end], with its header. */
@Suppress("UNCHECKED_CAST")
@Composable
fun paperRowsContent(items: List<String>, extra: List<String>, start: Int, end: Int, modifier: Modifier, scale: Float, changed: Int, defaults: Int): Any {
    val look = appTheme()
    // The data rows pass true for mergeDescendants, so each name and value pair reads as one node.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.xs * scale)) {
        Row(Modifier.fillMaxWidth().semantics(properties = UiRouteFn(16) as SemanticsPropertyReceiver.() -> Unit)) {
            Text("Measure", Modifier.weight(1f), color = look.inkMuted, style = look.type.caption)
            Text("Value", color = look.inkMuted, style = look.type.caption)
        }
        (start until end.coerceAtMost(items.size)).forEach { i ->
            Row(Modifier.fillMaxWidth().semantics(true, UiRouteFn(17) as SemanticsPropertyReceiver.() -> Unit)) {
                Text(items[i], Modifier.weight(1f), style = look.type.body)
                // Tabular figures give digits equal widths, so the values line up down the column.
                Text(extra.getOrElse(i) { "" }, style = look.type.body.merge(tabularFigures()))
            }
        }
    }
    return Unit
}

/**
 * The first series of [plot] from [from] until [to], zoomed [scale] times onto its end, with its
 * trades as dots and the trade at [time] marked.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun paperPlotContent(plot: PaperPlot, time: Long, modifier: Modifier, scale: Float, from: Int, to: Int): Any {
    val look = appTheme()
    // A plot with no series composes nothing.
    val series = plot.series.firstOrNull() ?: return Unit
    val measurer = rememberTextMeasurer()
    // Zoom keeps the last (to - from)/scale points. For example, from 0, to 100 and scale 4 give
    // first 75; a scale below 1 counts as 1. first never goes past to - 2 or before from.
    val first = (to - ((to - from) / scale.coerceAtLeast(1f)).toInt()).coerceIn(from, (to - 2).coerceAtLeast(from))
    // Maps a time to the first index at or after it; when every time is earlier, the -1 from
    // indexOfFirst becomes 0.
    val index = { t: Long -> series.times.indexOfFirst { it >= t }.coerceAtLeast(0) }
    // shown supplies the max and min labels; if to - first is under 2, as when to is under from +
    // 2, shown.max() or min() can meet an empty window.
    val shown = series.values.subList(first, to)
    val style = TextStyle(color = look.inkMuted, fontSize = look.type.caption.fontSize)
    // The arguments follow drawPaperChart's order. count is to - first so the line fills the
    // width, a time of 0 or less means no highlight, and the labels are the window's max over its
    // min.
    Box(
        modifier
            .semantics(properties = ChartsCallback(plot, to - 1, 2) as SemanticsPropertyReceiver.() -> Unit)
            .drawBehind(
                DsPaperCallback(
                    series.values, first, to, 1f, to - first, measurer, style, if (time > 0) index(time) else null,
                    plot.trades.map { index(it.time) }, listOf(Paper.num(shown.max()), Paper.num(shown.min())), plot.title,
                ) as DrawScope.() -> Unit,
            ),
    )
    return Unit
}

/** The legend of [plot]: each series with its last value, and the trade at [time]. */
@Suppress("UNCHECKED_CAST")
@Composable
fun paperPlotLegend(plot: PaperPlot, time: Long, modifier: Modifier, scale: Float, from: Int, to: Int): Any {
    val look = appTheme()
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Spacing.xxs)) {
        plot.series.forEachIndexed { i, s ->
            val text = "${s.name} ${s.values.getOrNull(to - 1)?.let { Paper.num(it) } ?: "–"}, ${plot.trades.size} trades"
            Row(Modifier.semantics(properties = StringUnary(text, 2) as SemanticsPropertyReceiver.() -> Unit), verticalAlignment = Alignment.CenterVertically) {
                // The dot's colour cycles through the theme's accents by series index.
                Box(Modifier.size(Sizes.dot).background(look.accents[i % look.accents.size], CircleShape))
                Text(" $text", style = look.type.caption)
            }
        }
        // Only a trade whose time equals time exactly is described, with a US-locale date.
        plot.trades.firstOrNull { it.time == time }?.let { t ->
            Text(Paper.tradeLine(java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.US), t), color = look.ink, style = look.type.caption)
        }
    }
    return Unit
}
