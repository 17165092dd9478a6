package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.Corners
import app.ui.Spacing
import app.ui.appTheme
import app.ui.pctColor
import app.ui.tabularFigures
import `fun`.harshit.studymarkets.data.PData
import `fun`.harshit.studymarkets.data.PLine
import `fun`.harshit.studymarkets.data.PPanel
import `fun`.harshit.studymarkets.data.PlotEngine
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/** The plot area of a chart, in pixels. */
class VizBox(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val width get() = right - left
    val height get() = bottom - top
}

/** A chart's x and y domains; [time] when x is a time in ms. */
class VizAxes(val x0: Double, val x1: Double, val y0: Double, val y1: Double, val time: Boolean)

/** A y axis: its domain and ticks. */
class VizYAxis(val min: Double, val max: Double, val ticks: List<Double>)

/** Bars: one label and value each. */
class VizBars(val labels: List<String>, val values: List<Double>)

/** Stacked bars: per label, one value per series. */
class VizStack(val labels: List<String>, val series: List<String>, val values: List<List<Double>>)

/** The line each curve panel shows, by panel id; its legend picks it. */
val curvePick = mutableStateMapOf<String, String>()

private fun keep(state: MutableState<IntSize>, size: IntSize?): Any { if (size != null) state.value = size; return Unit }

/** The measured sizes of a chart's overlays: tooltip title and subtitle, axis names, min and max labels. */
@JvmName("onTipTitleSize") fun onTipTitleSize(state: MutableState<IntSize>, size: IntSize?): Any = keep(state, size)
@JvmName("onTipSubtitleSize") fun onTipSubtitleSize(state: MutableState<IntSize>, size: IntSize?): Any = keep(state, size)
@JvmName("onXNameSize") fun onXNameSize(state: MutableState<IntSize>, size: IntSize?): Any = keep(state, size)
@JvmName("onYNameSize") fun onYNameSize(state: MutableState<IntSize>, size: IntSize?): Any = keep(state, size)
@JvmName("onMinLabelSize") fun onMinLabelSize(state: MutableState<IntSize>, size: IntSize?): Any = keep(state, size)
@JvmName("onMaxLabelSize") fun onMaxLabelSize(state: MutableState<IntSize>, size: IntSize?): Any = keep(state, size)

/** The canvas sizes of the line, bars and stacked charts, for their taps. */
@JvmName("onLineCanvasSize") fun onLineCanvasSize(state: MutableState<IntSize>, size: IntSize?): Any = keep(state, size)
@JvmName("onBarsCanvasSize") fun onBarsCanvasSize(state: MutableState<IntSize>, size: IntSize?): Any = keep(state, size)
@JvmName("onStackedCanvasSize") fun onStackedCanvasSize(state: MutableState<IntSize>, size: IntSize?): Any = keep(state, size)

fun formatTime(format: SimpleDateFormat, value: Double): String = format.format(Date(value.toLong()))

/** A value in the panel's decimal pattern (by default up to two decimals) and unit. */
fun formatPanelValue(panel: PPanel, value: Double): String {
    val text = runCatching { DecimalFormat(panel.format.ifBlank { "#,##0.##" }).format(value) }.getOrElse { PlotEngine.formatNumber(value) }
    return if (panel.unit.isBlank()) text else "$text ${panel.unit}"
}

private fun dates(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/** An x tick: a time when the axis spans under two days, else a date (with the year in a wide box); or a short number. */
@Suppress("UNCHECKED_CAST")
fun formatXValue(box: VizBox, axes: VizAxes, value: Double): String = when {
    !axes.time -> compact(value)
    axes.x1 - axes.x0 < 2 * 86_400_000 -> (FormatterUnary(dates("HH:mm"), 3) as (Double) -> String)(value)
    box.width >= 600 -> (FormatterUnary(dates("MMM d, yyyy"), 3) as (Double) -> String)(value)
    else -> (FormatterUnary(dates("MMM d"), 3) as (Double) -> String)(value)
}

/** A y tick: short, with as many decimals as the axis span needs. */
fun formatYValue(box: VizBox, axes: VizAxes, value: Double): String =
    if (abs(axes.y1 - axes.y0) < 1) DecimalFormat("0.####").format(value) else compact(value)



/** A value on an axis: short; a dash for none. */
fun formatAxisValue(value: Double?): String = value?.let(::compact) ?: "–"

/** A value in a tooltip: in full; a dash for none. */
fun formatTooltipValue(value: Double?): String = value?.let(PlotEngine::formatNumber) ?: "–"

/** The domains of [lines]: their x range and the round y domain of their values. */
fun axesOf(lines: List<PLine>, time: Boolean): VizAxes {
    val xs = lines.flatMap { it.xs }
    val (y0, y1) = domain(lines.flatMap { it.ys })
    return VizAxes(xs.minOrNull() ?: 0.0, (xs.maxOrNull() ?: 1.0).let { if (it == (xs.minOrNull() ?: 0.0)) it + 1 else it }, y0, y1, time)
}

/** The points of each line within the window (fractions of its points). */
fun windowed(lines: List<PLine>, window: Pair<Float, Float>): List<PLine> = lines.map { l ->
    val n = l.xs.size
    val a = (window.first * n).toInt().coerceIn(0, (n - 1).coerceAtLeast(0))
    val b = Math.ceil((window.second * n).toDouble()).toInt().coerceIn(a + 1, n.coerceAtLeast(a + 1))
    if (n == 0) l else PLine(l.name, l.xs.subList(a, b.coerceAtMost(n)), l.ys.subList(a, b.coerceAtMost(n)))
}

/** Draws every line over the whole scope, on the domains axesOf gives. */
fun drawSeries(lines: List<PLine>, scope: DrawScope): Any = with(scope) {
    val axes = axesOf(lines, false)
    lines.forEachIndexed { i, l ->
        if (l.xs.isEmpty()) return@forEachIndexed
        val path = androidx.compose.ui.graphics.Path()
        l.xs.indices.forEach { j ->
            val p = Offset(place(l.xs[j], axes.x0, axes.x1, 0f, size.width), place(l.ys[j], axes.y0, axes.y1, size.height, 0f))
            if (j == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
        }
        drawPath(path, seriesColor(i), style = Stroke(2.5f))
        if (l.xs.size == 1) drawCircle(seriesColor(i), 4f, Offset(place(l.xs[0], axes.x0, axes.x1, 0f, size.width), place(l.ys[0], axes.y0, axes.y1, size.height, 0f)))
    }
    Unit
}

/** The horizontal grid lines of [y] across [box]. */
private fun DrawScope.grid(box: VizBox, y: VizYAxis) = y.ticks.forEach { t ->
    val py = place(t, y.min, y.max, box.bottom, box.top)
    drawLine(appTheme().border, Offset(box.left, py), Offset(box.right, py))
}

/** Draws bars from [base] to their values, grown by [grow], the selected one outlined and its value shown. */
fun drawBarsPanel(
    box: VizBox, measurer: TextMeasurer, y: VizYAxis, panel: PPanel, bars: VizBars, base: Double,
    format: (Double) -> String, grow: State<Float>, selected: Int?, scope: DrawScope,
): Any = with(scope) {
    grid(box, y)
    val n = bars.values.size.coerceAtLeast(1)
    val slot = box.width / n
    val b = place(base, y.min, y.max, box.bottom, box.top)
    bars.values.forEachIndexed { i, v ->
        val top = b + (place(v, y.min, y.max, box.bottom, box.top) - b) * grow.value
        val color = vizColor(panel, null, if (parseHex(panel.color) != null) 0 else i).copy(alpha = if (selected != null && selected != i) 0.45f else 1f)
        val left = box.left + slot * i + slot * 0.15f
        drawRect(color, Offset(left, minOf(top, b)), Size(slot * 0.7f, abs(top - b)))
        if (slot > 24) label(measurer, bars.labels[i], left, box.bottom + 2)
        if (selected == i) label(measurer, format(v), left, minOf(top, b) - 14, appTheme().ink)
    }
    Unit
}

/** Draws a column a label, stacked from [min] by series, grown by [grow]; the selected column shows its total. */
fun drawStackedPanel(
    box: VizBox, measurer: TextMeasurer, y: VizYAxis, panel: PPanel, min: Double, max: Double,
    format: (Double) -> String, stack: VizStack, grow: State<Float>, selected: Int?, scope: DrawScope,
): Any = with(scope) {
    grid(box, y)
    val slot = box.width / stack.labels.size.coerceAtLeast(1)
    stack.labels.forEachIndexed { i, name ->
        var acc = 0.0
        val left = box.left + slot * i + slot * 0.15f
        stack.values[i].forEachIndexed { s, v ->
            val a = place(acc, min, max, box.bottom, box.top)
            acc += v * grow.value
            val b = place(acc, min, max, box.bottom, box.top)
            drawRect(seriesColor(s).copy(alpha = if (selected != null && selected != i) 0.45f else 1f), Offset(left, minOf(a, b)), Size(slot * 0.7f, abs(a - b)))
        }
        if (slot > 24) label(measurer, name, left, box.bottom + 2)
        if (selected == i) label(measurer, format(stack.values[i].sum()), left, place(acc, min, max, box.bottom, box.top) - 14, appTheme().ink)
    }
    Unit
}

/**
 * The frame of the line, bars and stacked charts: the max and min labels beside the plot, the
 * axis names (together under it when both fit), the x ticks in a strip as tall as the x name, and
 * the tooltip of the tapped point kept inside the frame. [kind] picks the canvas size handler.
 */
@Composable
private fun ChartFrame(
    axes: VizAxes, xName: String, yName: String, scale: Float, kind: Int, ticks: Boolean,
    tip: Pair<String, String>?, tipAt: (IntSize) -> Offset?, onTap: (Offset, IntSize) -> Unit, draw: DrawScope.(VizBox) -> Unit,
) {
    val look = appTheme()
    val sizes = List(6) { remember { mutableStateOf(IntSize.Zero) } }
    val (title, subtitle, xLabel, yLabel, minL, maxL) = sizes
    val canvas = remember { mutableStateOf(IntSize.Zero) }
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    @Suppress("UNCHECKED_CAST")
    fun measured(k: Int, s: MutableState<IntSize>) = Modifier.onSizeChanged(ActionFunction(k, s) as (IntSize) -> Unit)
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val maxW = constraints.maxWidth
        val together = with(density) { xLabel.value.width + yLabel.value.width + 48.dp.roundToPx() } < maxW
        val style = look.type.caption
        val yText = fn1(PlotVizAxisCallback(VizBox(0f, 0f, canvas.value.width.toFloat(), canvas.value.height.toFloat()), axes, 1))
        Column {
            if (!together) Text(yName, measured(27, yLabel), color = look.inkMuted, style = style)
            Box(Modifier.fillMaxWidth().height(150.dp * scale)) {
                Text(yText(axes.y1), measured(29, maxL).align(Alignment.TopStart), color = look.inkMuted, style = style)
                Text(yText(axes.y0), measured(28, minL).align(Alignment.BottomStart), color = look.inkMuted, style = style)
                val inset = with(density) { (maxOf(minL.value.width, maxL.value.width) + 6).toDp() }
                @Suppress("UNCHECKED_CAST")
                Canvas(
                    Modifier.padding(start = inset).fillMaxSize().semantics(properties = vizSemantics)
                        .onSizeChanged(ChartActionCallback(kind, canvas) as (IntSize) -> Unit)
                        .pointerInput(axes) { detectTapGestures { onTap(it, canvas.value) } },
                ) { draw(VizBox(0f, 0f, size.width, size.height)) }
                if (tip != null) tipAt(canvas.value)?.let { at ->
                    val w = maxOf(title.value.width, subtitle.value.width)
                    val h = title.value.height + subtitle.value.height
                    val x = (at.x + with(density) { inset.toPx() } - w / 2).coerceIn(0f, (maxW - w - 8).toFloat().coerceAtLeast(0f))
                    val y = (at.y - h - 12).coerceAtLeast(0f)
                    Column(Modifier.offset { IntOffset(x.toInt(), y.toInt()) }.background(look.raisedSurface, Corners.control).padding(horizontal = Spacing.xs)) {
                        Text(tip.first, measured(24, title), color = look.inkMuted, style = style)
                        Text(tip.second, measured(25, subtitle), color = look.ink, style = look.type.small.merge(tabularFigures()))
                    }
                }
            }
            if (ticks) {
                val tickH = measurer.measure("0", TextStyle(fontSize = 10.sp)).size.height
                val stripH = with(density) { maxOf(xLabel.value.height, tickH).toDp() }
                val fmt = fn1(PlotVizAxisCallback(VizBox(0f, 0f, canvas.value.width.toFloat(), canvas.value.height.toFloat()), axes, 0))
                Canvas(Modifier.padding(start = with(density) { (maxOf(minL.value.width, maxL.value.width) + 6).toDp() }).fillMaxWidth().height(stripH)) {
                    niceTicks(axes.x0, axes.x1, (size.width / 90).toInt().coerceIn(2, 6)).forEach { t ->
                        label(measurer, fmt(t), place(t, axes.x0, axes.x1, 0f, size.width) - 12, 0f)
                    }
                }
            }
            Row(Modifier.fillMaxWidth()) {
                if (together) Text(yName, measured(27, yLabel), color = look.inkMuted, style = style)
                Spacer(Modifier.weight(1f))
                Text(xName, measured(26, xLabel), color = look.inkMuted, style = style)
            }
        }
    }
}

private operator fun <T> List<T>.component6() = this[5]

@Suppress("UNCHECKED_CAST")
private fun fn1(f: Any) = f as (Double) -> String

/** The line chart: every line of the panel in the window, a tap shows each line's value at that x. */
@Composable
fun vizLine(panel: PPanel, data: PData, scale: Float) {
    val lines = windowed(data.lines, LocalPlotWindow.current)
    val axes = axesOf(lines, data.timeX)
    val pick = remember(lines) { mutableStateOf<Double?>(null) }
    val y = VizYAxis(axes.y0, axes.y1, niceTicks(axes.y0, axes.y1))
    @Suppress("UNCHECKED_CAST")
    val tip = pick.value?.let { x ->
        val xText = if (axes.time) formatXValue(VizBox(0f, 0f, 400f, 0f), axes, x) else compact(x)
        xText to lines.joinToString("\n", transform = MultiFunction(8, xText, x) as (PLine) -> String)
    }
    ChartFrame(
        axes, panel.x.ifBlank { "row" }, lines.joinToString { it.name }, scale, 0, true, tip,
        { s -> pick.value?.let { Offset(place(it, axes.x0, axes.x1, 0f, s.width.toFloat()), s.height / 3f) } },
        { o, s -> pick.value = lines.flatMap { it.xs }.minByOrNull { abs(place(it, axes.x0, axes.x1, 0f, s.width.toFloat()) - o.x) } },
    ) { box ->
        grid(box, y)
        @Suppress("UNCHECKED_CAST")
        (ListRouter(2, lines) as DrawScope.() -> Unit)(this)
    }
    if (lines.size > 1) VizLegend(lines.mapIndexed { i, l -> l.name to seriesColor(i) }, { true }, lines.map { {} })
    ShowLambda(QuadRouter(lines.firstOrNull()?.let { l -> l.xs.indices.map { listOf(if (axes.time) formatXValue(VizBox(0f, 0f, 400f, 0f), axes, l.xs[it]) else compact(l.xs[it]), PlotEngine.formatNumber(l.ys[it])) } }.orEmpty(), lines.firstOrNull()?.name ?: "", panel.options["table"] ?: "hide", 0, 2))
}

/** Vertical bars of the labelled values in the window (horizontal ones when the panel's orientation option says so). */
@Composable
fun vizBars(panel: PPanel, data: PData, scale: Float) {
    val w = LocalPlotWindow.current
    val n = data.pairs.size
    val pairs = data.pairs.subList((w.first * n).toInt().coerceIn(0, n), Math.ceil((w.second * n).toDouble()).toInt().coerceIn((w.first * n).toInt().coerceIn(0, n), n))
    if (panel.options["orientation"] == "horizontal") {
        ShowLambda(if (scale == 1f) PlotVizBinder(data, panel.y, pairs, 0, 1) else VizListBinder(data, panel.y, pairs, scale, 0, 1))
        return
    }
    val (lo, hi) = domain(pairs.map { it.second }, panel.min, panel.max, zero = true)
    val axes = VizAxes(0.0, pairs.size.toDouble(), lo, hi, false)
    val y = VizYAxis(lo, hi, niceTicks(lo, hi))
    val sel = remember(pairs) { mutableIntStateOf(-1) }
    val grow = appear(pairs)
    val measurer = rememberTextMeasurer()
    @Suppress("UNCHECKED_CAST")
    val fmt = FormatterUnary(panel, 4) as (Double) -> String
    ChartFrame(
        axes, panel.label.ifBlank { panel.group.ifBlank { panel.x } }, panel.y, scale, 1, false,
        pairs.getOrNull(sel.intValue)?.let { it.first to fmt(it.second) },
        { s -> Offset(s.width * (sel.intValue + 0.5f) / pairs.size.coerceAtLeast(1), s.height / 3f) },
        { o, s -> val i = (o.x / s.width * pairs.size).toInt(); sel.intValue = if (i == sel.intValue) -1 else i },
    ) { box ->
        @Suppress("UNCHECKED_CAST")
        (PlotVizBarsCallback(box.copyBottom(14f), measurer, y, panel, VizBars(pairs.map { it.first }, pairs.map { it.second }), if (lo <= 0 && hi >= 0) 0.0 else lo, fmt, grow, sel.intValue.takeIf { it >= 0 }) as DrawScope.() -> Unit)(this)
    }
}

private fun VizBox.copyBottom(strip: Float) = VizBox(left, top, right, bottom - strip)

/**
 * The labels of the x key (or label, group) as columns stacked by series: the values of the
 * series key, or each y column when there is none.
 */
fun stackOf(panel: PPanel, data: PData): VizStack {
    val t = data.table
    val key = listOf(panel.x, panel.label, panel.group).firstOrNull { t.col(it) >= 0 } ?: return VizStack(emptyList(), emptyList(), emptyList())
    val ys = PlotEngine.yCols(panel, t)
    val labels = t.rows.map { t.cell(it, key) }.distinct()
    val bySeries = t.col(panel.series) >= 0
    val series = (if (bySeries) t.rows.map { t.cell(it, panel.series) }.distinct() else ys).filter { it !in panel.hidden }
    val values = labels.map { l ->
        val rs = t.rows.filter { t.cell(it, key) == l }
        series.map { s -> (if (bySeries) rs.filter { t.cell(it, panel.series) == s }.sumOf { t.cell(it, ys.firstOrNull() ?: "").toDoubleOrNull() ?: 0.0 } else rs.sumOf { t.cell(it, s).toDoubleOrNull() ?: 0.0 }) }
    }
    return VizStack(labels, series, values)
}

/** Stacked bars; a tap on a column shows its total. */
@Composable
fun vizStacked(panel: PPanel, data: PData, scale: Float) {
    val stk = stackOf(panel, data)
    val sums = stk.values.map { it.sum() }
    val (lo, hi) = domain(sums, panel.min, panel.max, zero = true)
    val y = VizYAxis(lo, hi, niceTicks(lo, hi))
    val sel = remember(stk.labels) { mutableIntStateOf(-1) }
    val grow = appear(stk.labels)
    val measurer = rememberTextMeasurer()
    @Suppress("UNCHECKED_CAST")
    val fmt = FormatterUnary(panel, 4) as (Double) -> String
    ChartFrame(
        VizAxes(0.0, stk.labels.size.toDouble(), lo, hi, false), panel.x.ifBlank { panel.label }, panel.y, scale, 2, false,
        stk.labels.getOrNull(sel.intValue)?.let { it to fmt(sums[sel.intValue]) },
        { s -> Offset(s.width * (sel.intValue + 0.5f) / stk.labels.size.coerceAtLeast(1), s.height / 3f) },
        { o, s -> val i = (o.x / s.width * stk.labels.size).toInt(); sel.intValue = if (i == sel.intValue) -1 else i },
    ) { box ->
        @Suppress("UNCHECKED_CAST")
        (PlotVizCallback(box.copyBottom(14f), measurer, y, panel, lo, hi, fmt, stk, grow, sel.intValue.takeIf { it >= 0 }) as DrawScope.() -> Unit)(this)
    }
    VizLegend(stk.series.mapIndexed { i, s -> s to seriesColor(i) }, { true }, stk.series.map { {} })
}

/** The curve: the picked line's summary, its chart, its stats and the lines to pick from. */
@Composable
fun vizCurve(panel: PPanel, data: PData, scale: Float) {
    val line = data.lines.firstOrNull { it.name == curvePick[panel.id] } ?: data.lines.firstOrNull()
    val pts = line?.ys.orEmpty()
    val name = line?.name ?: panel.y
    (0..3).forEach { ShowLambda(PlotVizCurveCallback(name, data, panel, pts.firstOrNull(), pts.lastOrNull(), pts, scale, data.lines.indexOf(line), it)) }
}

/** A label and its value on one line. */
@Composable
fun restartLabelPair(label: String, value: String, changed: Int, default: Int): Any {
    val look = appTheme()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = look.inkMuted, style = look.type.small)
        Text(value, color = look.ink, style = look.type.small.merge(tabularFigures()))
    }
    return Unit
}

/** The curve's name, last value and change since its first. */
@Composable
fun curveSummaryContent(label: String, data: PData, panel: PPanel, first: Double?, last: Double?, points: List<Double>, scale: Float, lineIndex: Int): Any {
    val look = appTheme()
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        Text(last?.let { formatPanelValue(panel, it) } ?: "–", color = look.ink, style = look.type.title.merge(tabularFigures()))
        if (first != null && last != null && first != 0.0) {
            val pct = (last - first) / abs(first) * 100
            Text("%+.2f%%".format(pct), color = pctColor(pct), style = look.type.small)
        }
        Text(label, color = look.inkMuted, style = look.type.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    return Unit
}

/** The curve itself, between the round bounds of its points (or the panel's min and max). */
@Composable
fun curveChartContent(label: String, data: PData, panel: PPanel, first: Double?, last: Double?, points: List<Double>, scale: Float, lineIndex: Int): Any {
    val line = data.lines.getOrNull(lineIndex) ?: return Unit
    val (lo, hi) = domain(points, panel.min, panel.max)
    ShowLambda(PlotVizLineFn(line, true, label, lo, hi, points, scale, data.time, lineIndex, 0))
    return Unit
}

/** The curve's low, high and mean. */
@Composable
fun curveStatsContent(label: String, data: PData, panel: PPanel, first: Double?, last: Double?, points: List<Double>, scale: Float, lineIndex: Int): Any {
    val s = PlotEngine.stats(points)
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
        listOf("min", "max", "mean").forEach { k -> Box(Modifier.weight(1f)) { ShowLambda(MarketBinder(k, s[k]?.let { formatPanelValue(panel, it) } ?: "–", 0, 0, 1)) } }
    }
    return Unit
}

/** Statistics rows: every statistic but the last value and the change, which the header shows. */
@Composable
fun panelRowsContent(values: List<Pair<String, Double>>, panel: PPanel, scale: Float, changed: Int): Any {
    values.filter { it.first != "last" && it.first != "change" }.forEach { (k, v) ->
        ShowLambda(MarketBinder(k, if (k == "count") v.toInt().toString() else formatPanelValue(panel, v), 0, 0, 1))
    }
    return Unit
}

/** The statistics header: the last value, large, and the change in percent. */
@Composable
fun panelHeaderContent(values: List<Pair<String, Double>>, panel: PPanel, scale: Float, changed: Int): Any {
    val look = appTheme()
    val m = values.toMap()
    Column(Modifier.padding(vertical = Spacing.xs)) {
        Text(m["last"]?.let { formatPanelValue(panel, it) } ?: "No values", color = look.ink, style = look.type.figure.merge(tabularFigures()))
        m["change"]?.let { Text("%+.2f%% since first".format(it), color = pctColor(it), style = look.type.small) }
    }
    return Unit
}

/** The points under a chart as a table of [title]'s x and value, when [showTable] is "show". */
@Composable
fun dataTable(rows: List<List<String>>, title: String, showTable: String, changed: Int): Any {
    if (showTable != "show" || rows.isEmpty()) return Unit
    val look = appTheme()
    Column(Modifier.padding(top = Spacing.xs)) {
        Text("$title · ${rows.size} points", color = look.inkMuted, style = look.type.caption)
        rows.takeLast(40).forEach { r ->
            Row { r.forEachIndexed { i, c -> Text(c, if (i == 0) Modifier.width(96.dp) else Modifier, color = look.ink, style = look.type.caption.merge(tabularFigures())) } }
        }
    }
    return Unit
}
