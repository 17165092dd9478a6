/*
 * Draws a panel's labelled values or lines as Compose charts: donut, rings, funnel, waterfall,
 * treemap, stats header, ranked list, bars, gauge, meter, eight-bin spread and a smoothed curve
 * with its legend and detail rows. The composables read PData and PPanel, work out shares,
 * fractions and domains, and draw in a Canvas or drawBehind. Plain functions do the drawing or
 * selecting for them; they take the DrawScope, pointer scope or state as a parameter and return
 * Unit as Any. Selection is a remembered MutableIntState where -1 means nothing is picked, keyed
 * on the data so a new list starts unselected. Picking the selected index again clears it.
 * appear() drives the grow-in of the donut, rings, gauge and curve.
 */
package `fun`.harshit.studymarkets.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.Motion
import app.ui.Spacing
import app.ui.appTheme
import app.ui.pctColor
import app.ui.tabularFigures
import `fun`.harshit.studymarkets.data.PData
import `fun`.harshit.studymarkets.data.PLine
import `fun`.harshit.studymarkets.data.PPanel
import `fun`.harshit.studymarkets.data.PlotEngine
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

/** A progress from 0 to 1 that runs once [key] is shown, so charts grow in. */
@Composable
fun appear(key: Any?): State<Float> {
    // on is remembered per key and starts false, so the animated value's first target is 0.
    var on by remember(key) { mutableStateOf(false) }
    // The effect runs after the first composition and flips the target to 1, so the value animates
    // from 0 to 1 over the 600 ms tween.
    LaunchedEffect(key) { on = true }
    return animateFloatAsState(if (on) 1f else 0f, Motion.tween(600), label = "appear")
}

/**
 * Block handed to Modifier.semantics on the charts' canvases; it comes from UiRouteFn(21), cast
 * unchecked to the receiver-lambda type semantics takes.
 */
@Suppress("UNCHECKED_CAST")
internal val vizSemantics = UiRouteFn(21) as SemanticsPropertyReceiver.() -> Unit

/**
 * Whole-number percent, e.g. share(1.0, 3.0) gives "33%"; a zero total yields "0%" instead of
 * dividing by zero.
 */
private fun share(v: Double, total: Double) = if (total == 0.0) "0%" else "%.0f%%".format(v / total * 100)

/** Records the size of the treemap's canvas. */
@JvmName("onTreemapCanvasSize")
fun onTreemapCanvasSize(state: MutableState<IntSize>, size: IntSize?): Any { if (size != null) state.value = size; return Unit }

/** The positive labelled values as a donut; a slice's chip selects it, and again clears it. */
@Composable
fun vizDonut(panel: PPanel, data: PData, scale: Float) {
    // Only positive values are kept, so no slice has a negative or empty arc, and the total is 0
    // only when the list is empty.
    val items = data.pairs.filter { it.second > 0 }
    val total = items.sumOf { it.second }
    // Keyed on items, so a changed list drops a selection that could point past its end.
    val sel = remember(items) { mutableIntStateOf(-1) }
    val sweep = appear(items)
    val measurer = rememberTextMeasurer()
    // Centre caption: the selected item's name, else the panel's y label, else "Total" when that
    // is blank.
    val label = items.getOrNull(sel.intValue)?.first ?: panel.y.ifBlank { "Total" }
    // The draw block is built by DonutUnary from the items, total, sweep, measurer, caption and
    // selection, and cast to the lambda Canvas takes; the height scales with [scale].
    @Suppress("UNCHECKED_CAST")
    Canvas(Modifier.fillMaxWidth().height(180.dp * scale).semantics(properties = vizSemantics), onDraw = DonutUnary(items, total, sweep, measurer, label, sel) as DrawScope.() -> Unit)
    // Legend entries read like "Rent 25%" in the series colour. The predicate is true for an entry
    // when nothing is selected or it is the selected one. Each entry's action is built by
    // LazyRouter from its index and the shared selection.
    @Suppress("UNCHECKED_CAST")
    VizLegend(items.mapIndexed { i, p -> "${p.first} ${share(p.second, total)}" to seriesColor(i) }, { sel.intValue < 0 || sel.intValue == it }, items.indices.map { LazyRouter(it, sel, 0) as () -> Unit })
}

/** Draws the donut: one arc a value, the selected one wider, the label and its share in the middle. */
fun drawDonut(items: List<Pair<String, Double>>, total: Double, sweep: State<Float>, measurer: TextMeasurer, label: String, selected: MutableIntState, scope: DrawScope): Any = with(scope) {
    // 92% of the shorter side leaves room for the selected arc's 1.3× stroke. Its outer edge lies
    // at about 0.524·d from the centre, inside the 0.543·d that half the shorter side allows.
    val d = min(size.width, size.height) * 0.92f
    val stroke = d * 0.16f
    // The arc box is the circle shrunk by one stroke, so a centred stroke reaches d at most; it is
    // then centred in the canvas.
    val box = Size(d - stroke, d - stroke)
    val topLeft = Offset((size.width - box.width) / 2, (size.height - box.height) / 2)
    // -90° is twelve o'clock; arcs run clockwise from there.
    var start = -90f
    // Each arc's angle is its share of 360° times the grow-in, e.g. 30 of a 120 total at full
    // sweep gives 90°.
    items.forEachIndexed { i, (_, v) ->
        val angle = (v / total * 360).toFloat() * sweep.value
        val on = selected.intValue == i
        val dim = selected.intValue >= 0 && !on
        // Drawing 1.5° short leaves a gap between slices, and the 0.5° floor keeps tiny slices
        // visible. Unselected slices drop to 35% alpha while another is selected.
        drawArc(seriesColor(i).copy(alpha = if (dim) 0.35f else 1f), start, (angle - 1.5f).coerceAtLeast(0.5f), false, topLeft, box, style = Stroke(if (on) stroke * 1.3f else stroke))
        // start moves by the full angle, not the drawn one, so the gap falls at each slice's end.
        start += angle
    }
    // getOrNull(-1) is null, so with nothing selected the centre shows the formatted total;
    // otherwise it shows the slice's share.
    val value = items.getOrNull(selected.intValue)?.let { share(it.second, total) } ?: PlotEngine.formatNumber(total)
    val big = measurer.measure(value, TextStyle(color = appTheme().ink, fontSize = 18.sp))
    // The big text's bottom sits 2 px below the centre, where the caption's top begins, so the two
    // stack.
    drawText(big, topLeft = Offset(center.x - big.size.width / 2, center.y - big.size.height + 2))
    // The caption is measured at 10 sp to centre it horizontally.
    label(measurer, label, center.x - measurer.measure(label, TextStyle(fontSize = 10.sp)).size.width / 2, center.y + 2)
    Unit
}

/** Selects slice [index], or clears the selection when it is selected already. */
fun selectSlice(index: Int, selected: MutableIntState): Any {
    // Toggle: with 2 selected, index 2 gives -1; with -1, index 3 gives 3.
    selected.intValue = if (selected.intValue == index) -1 else index
    return Unit
}

/** One ring a labelled value, filled to its share of the panel's max (or of the largest value). */
@Composable
fun vizRing(panel: PPanel, data: PData, scale: Float) {
    // At most five rings are drawn.
    val items = data.pairs.take(5)
    // Each ring's full turn is the panel's max when it parses, else the largest value, else 1.0
    // for an empty list. With no max and values 40 and 80, the rings fill halfway and fully.
    val ratio = panel.max.toDoubleOrNull() ?: items.maxOfOrNull { it.second } ?: 1.0
    val sweep = appear(items)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
        // The draw block is built by RingRouter from the items, ratio and sweep, and cast to the
        // Canvas lambda type.
        @Suppress("UNCHECKED_CAST")
        Canvas(Modifier.size(140.dp * scale).semantics(properties = vizSemantics), onDraw = RingRouter(items, ratio, sweep, 0) as DrawScope.() -> Unit)
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            // The share is taken against the same ratio as the arcs, e.g. 40 of 80 reads "50%".
            items.forEachIndexed { i, (name, v) -> KeyLine(seriesColor(i), name, "${formatPanelValue(panel, v)} · ${share(v, ratio)}") }
        }
    }
}

/** A colour dot, a name and a value. */
@Composable
fun KeyLine(color: Color, name: String, value: String, dim: Boolean = false) {
    val look = appTheme()
    // Dimmed rows fall to 45% alpha.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.xs), modifier = Modifier.alpha(if (dim) 0.45f else 1f)) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Text(name, color = look.ink, style = look.type.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(value, color = look.inkMuted, style = look.type.caption.merge(tabularFigures()))
    }
}

/** Draws the rings from the outside in: a faint track and the value's arc. */
fun drawRing(items: List<Pair<String, Double>>, ratio: Double, sweep: State<Float>, scope: DrawScope): Any = with(scope) {
    val d = min(size.width, size.height)
    // n rings need room for n strokes, their gaps and margins: d/(2n+3). With five rings and d =
    // 140 the stroke is about 10.8. The floor of 1 keeps the divisor above zero.
    val stroke = d / (items.size.coerceAtLeast(1) * 2 + 3)
    // Ring i is inset by stroke·(1.25i + 0.5): half a stroke keeps the outer ring inside d, and
    // 1.25 strokes apart leaves a quarter-stroke gap. With five rings the innermost box is still
    // 2d/13 wide.
    items.forEachIndexed { i, (_, v) ->
        val inset = stroke * (i * 1.25f + 0.5f)
        val box = Size(d - inset * 2, d - inset * 2)
        // Insets are measured from a centred square of side d.
        val tl = Offset((size.width - d) / 2 + inset, (size.height - d) / 2 + inset)
        // A full circle at 15% alpha is the ring's track.
        drawArc(seriesColor(i).copy(alpha = 0.15f), 0f, 360f, false, tl, box, style = Stroke(stroke))
        // The fraction of ratio is clamped to one turn, so a value above ratio fills the ring once
        // and negatives draw nothing; a zero ratio draws no arc.
        val angle = (if (ratio == 0.0) 0.0 else v / ratio * 360).toFloat().coerceIn(0f, 360f) * sweep.value
        // The value arc starts at twelve o'clock with round caps.
        drawArc(seriesColor(i), -90f, angle, false, tl, box, style = Stroke(stroke, cap = StrokeCap.Round))
    }
    Unit
}

/** The labelled values as funnel stages, each with its share of the first and of the one before. */
@Composable
fun vizFunnel(panel: PPanel, data: PData, scale: Float) {
    val items = data.pairs
    // Largest value, or 1.0 when none is positive, so widths never divide by zero or flip sign.
    val top = items.maxOfOrNull { it.second }?.takeIf { it > 0 } ?: 1.0
    val sel = remember(items) { mutableIntStateOf(-1) }
    val look = appTheme()
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.xxs)) {
        // Bar width is v/top clamped to 4%–100%, e.g. 25 of 100 gives a quarter. Zero or negative
        // stages still show a sliver.
        items.forEachIndexed { i, (name, v) ->
            val frac = (v / top).toFloat().coerceIn(0.04f, 1f)
            // Stages sit at 40% alpha, or 15% while another stage is selected.
            val color = vizColor(panel, data, i).copy(alpha = if (sel.intValue >= 0 && sel.intValue != i) 0.15f else 0.4f)
            // The tap handler is built by FunnelRouter from this pointer scope, the index, the
            // selection and 0. The bar is centred by offsetting it by half the unused width.
            @Suppress("UNCHECKED_CAST")
            Box(
                Modifier.fillMaxWidth().height(30.dp * scale)
                    .pointerInput(items) { detectTapGestures(onTap = FunnelRouter(this, i, sel, 0) as (Offset) -> Unit) }
                    .drawBehind { drawRoundRect(color, Offset(size.width * (1 - frac) / 2, 0f), Size(size.width * frac, size.height), CornerRadius(6f)) },
                contentAlignment = Alignment.Center,
            ) { Text("$name  ${formatPanelValue(panel, v)}", color = look.ink, style = look.type.caption.merge(tabularFigures())) }
        }
        // The selected stage is read against the first and the previous stage. For 1000, 400 and
        // 100, picking the third reads "10% of first, 25% of second"; the first stage has no
        // previous one.
        items.getOrNull(sel.intValue)?.let { (name, v) ->
            val prev = items.getOrNull(sel.intValue - 1)
            // items.first() is safe here because a selected item was found, so the list is not
            // empty.
            Text(
                "$name: ${share(v, items.first().second)} of ${items.first().first}" + (prev?.let { ", ${share(v, it.second)} of ${it.first}" } ?: ""),
                color = look.inkMuted, style = look.type.small,
            )
        }
    }
}

/** A tap on a stage's row selects it, a second tap clears it; a tap outside the row's width does nothing. */
@JvmName("onFunnelStageTap")
fun onFunnelStageTap(scope: PointerInputScope, index: Int, selected: MutableIntState, offset: Offset?): Any {
    // Taps whose x lies outside 0..width leave the selection as it is.
    if (offset != null && offset.x in 0f..scope.size.width.toFloat()) selected.intValue = if (selected.intValue == index) -1 else index
    return Unit
}

/** A tap on a step's column selects it, a second tap clears it; a tap below the bars' area does nothing. */
@JvmName("onWaterfallStepTap")
fun onWaterfallStepTap(scope: PointerInputScope, index: Int, selected: MutableIntState, offset: Offset?): Any {
    // Only taps at or above the bottom edge count.
    if (offset != null && offset.y <= scope.size.height) selected.intValue = if (selected.intValue == index) -1 else index
    return Unit
}

/** The labelled values as steps that add up, from 0 to their total; up steps and down steps apart. */
@Composable
fun vizWaterfall(panel: PPanel, data: PData, scale: Float) {
    // The values plus a closing "Total" step holding their sum.
    val steps = data.pairs + ("Total" to data.pairs.sumOf { it.second })
    // Running totals from 0, e.g. 5, -2, 4 give 0, 5, 3, 7. Step i spans ends[i] to ends[i+1].
    val ends = data.pairs.runningFold(0.0) { a, p -> a + p.second }
    // The range comes from the running totals, which hold the 0 start and the final total, so
    // every bar end is among them.
    val (lo, hi) = domain(ends, panel.min, panel.max, zero = true)
    val sel = remember(steps) { mutableIntStateOf(-1) }
    val look = appTheme()
    Row(Modifier.fillMaxWidth().height(170.dp * scale), horizontalArrangement = Arrangement.spacedBy(Spacing.xxs)) {
        steps.forEachIndexed { i, (name, v) ->
            val last = i == steps.lastIndex
            // The Total bar spans 0 to the sum rather than a running segment.
            val from = if (last) 0.0 else ends[i]
            val to = if (last) v else ends[i + 1]
            // Total uses the accent, rises up and falls down; the rest drop to 40% while one is
            // selected.
            val color = (if (last) look.accent else if (v >= 0) look.up else look.down).copy(alpha = if (sel.intValue >= 0 && sel.intValue != i) 0.4f else 1f)
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // The tap handler is built by FunnelRouter as for the funnel rows, but with 1 as
                // its last argument.
                @Suppress("UNCHECKED_CAST")
                Box(
                    Modifier.weight(1f).fillMaxWidth()
                        .pointerInput(steps) { detectTapGestures(onTap = FunnelRouter(this, i, sel, 1) as (Offset) -> Unit) }
                        .drawBehind {
                            // Both ends are placed between lo and hi onto the range from the box's
                            // height down to 0.
                            val a = place(from, lo, hi, size.height, 0f)
                            val b = place(to, lo, hi, size.height, 0f)
                            // The bar covers the span between the two ends, at least 2 px tall so
                            // a zero step shows. It is 70% of the column wide and centred.
                            drawRect(color, Offset(size.width * 0.15f, min(a, b)), Size(size.width * 0.7f, abs(a - b).coerceAtLeast(2f)))
                        },
                )
                Text(name, color = look.inkMuted, style = look.type.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
    // Non-negative steps get a "+" but the Total does not, e.g. 4 reads "+4", -2 reads "-2" and a
    // total of 7 reads "7".
    steps.getOrNull(sel.intValue)?.let { (name, v) -> Text("$name: ${if (v >= 0 && sel.intValue < steps.lastIndex) "+" else ""}${formatPanelValue(panel, v)}", color = look.inkMuted, style = look.type.small) }
}

/**
 * Lays [values] out in the rectangle [l], [t], [r], [b]: the items are split in two of about
 * equal sum, side by side along the longer edge, and so on. Gives l, t, r, b for each value.
 */
fun treemap(values: List<Double>, l: Float, t: Float, r: Float, b: Float): Array<FloatArray> {
    // One rectangle per value in input order; split partitions the indices, so each slot is
    // written once.
    val out = Array(values.size) { FloatArray(4) }
    fun split(idx: List<Int>, l: Float, t: Float, r: Float, b: Float) {
        // An empty group places nothing, and a single index takes the whole rectangle.
        if (idx.isEmpty()) return
        if (idx.size == 1) { out[idx[0]] = floatArrayOf(l, t, r, b); return }
        val total = idx.sumOf { values[it] }
        var acc = 0.0
        // cut is the first position where the running sum reaches half the group's total, clamped
        // to size-2 so the second part is not empty. For 6, 3, 2, 1 (total 12), 6 reaches 6 at
        // once, so cut is 0 and 6 stands against 3, 2, 1.
        val cut = idx.indices.firstOrNull { acc += values[idx[it]]; acc >= total / 2 }?.coerceIn(0, idx.size - 2) ?: 0
        val first = idx.subList(0, cut + 1)
        // The first part's fraction of the total sets where the rectangle is cut; a zero total
        // cuts it in half.
        val f = if (total == 0.0) 0.5f else (first.sumOf { values[it] } / total).toFloat()
        // The cut runs across the longer side: a wide rectangle is split left and right at m, a
        // tall one top and bottom.
        if (r - l >= b - t) { val m = l + (r - l) * f; split(first, l, t, m, b); split(idx.subList(cut + 1, idx.size), m, t, r, b) }
        else { val m = t + (b - t) * f; split(first, l, t, r, m); split(idx.subList(cut + 1, idx.size), l, m, r, b) }
    }
    // Indices are sorted largest first so big tiles are placed first, while out keeps the callers'
    // order.
    split(values.indices.sortedByDescending { values[it] }, l, t, r, b)
    return out
}

/** The positive labelled values as a treemap; a tap on a tile selects it (the tiles are laid out again for the canvas's size). */
@Composable
fun vizTreemap(panel: PPanel, data: PData, scale: Float) {
    val items = data.pairs.filter { it.second > 0 }
    // Last canvas size reported through onSizeChanged.
    val size = remember { mutableStateOf(IntSize.Zero) }
    // Tile rectangles for hit-testing are recomputed when the items or the size change.
    val rects = remember(items, size.value) { treemap(items.map { it.second }, 0f, 0f, size.value.width.toFloat(), size.value.height.toFloat()) }
    val sel = remember(items) { mutableIntStateOf(-1) }
    val measurer = rememberTextMeasurer()
    val look = appTheme()
    // onSizeChanged gets the block from ChartActionCallback(3, size), and taps the one from
    // MultiFunction(4, rects, sel). Keying pointerInput on rects restarts the detector with the
    // current layout.
    @Suppress("UNCHECKED_CAST")
    Canvas(
        Modifier.fillMaxWidth().height(190.dp * scale).semantics(properties = vizSemantics)
            .onSizeChanged(ChartActionCallback(3, size) as (IntSize) -> Unit)
            .pointerInput(rects) { detectTapGestures(onTap = MultiFunction(4, rects, sel) as (Offset) -> Unit) },
    ) {
        // Drawing lays the tiles out again from the draw size itself.
        treemap(items.map { it.second }, 0f, 0f, this.size.width, this.size.height).forEachIndexed { i, (l, t, r, b) ->
            val dim = sel.intValue >= 0 && sel.intValue != i
            // A 1 px inset on each side leaves 2 px gaps, clamped at 0 for slivers. Tiles are at
            // 90% alpha, or 35% while another is selected.
            drawRect(vizColor(panel, data, i).copy(alpha = if (dim) 0.35f else 0.9f), Offset(l + 1, t + 1), Size((r - l - 2).coerceAtLeast(0f), (b - t - 2).coerceAtLeast(0f)))
            // A name is drawn only on tiles wider than 40 px and taller than 16 px.
            if (r - l > 40 && b - t > 16) label(measurer, items[i].first, l + 4, t + 3, color = Color.White)
        }
    }
    val total = items.sumOf { it.second }
    items.getOrNull(sel.intValue)?.let { (name, v) -> Text("$name: ${formatPanelValue(panel, v)} (${share(v, total)})", color = look.inkMuted, style = look.type.small) }
}

/** The tile under [offset] is selected, or the selection cleared when it was; outside every tile clears it. */
@JvmName("onTreemapTap")
fun onTreemapTap(rects: Array<FloatArray>, selected: MutableIntState, offset: Offset?): Any {
    // -1 when no tile contains the tap; where tiles share an edge, the first in the array wins.
    val hit = if (offset == null) -1 else rects.indexOfFirst { (l, t, r, b) -> offset.x in l..r && offset.y in t..b }
    // Tapping the selected tile clears it. A miss gives -1, which clears a selection or keeps
    // none.
    selected.intValue = if (hit == selected.intValue) -1 else hit
    return Unit
}

/** The first line's statistics: header and rows, the spread of its values and their legend. */
@Composable
fun vizStats(panel: PPanel, data: PData, scale: Float) {
    // Values of the first line, or none when the panel has no lines.
    val values = data.lines.firstOrNull()?.ys.orEmpty()
    val stats = PlotEngine.stats(values).toList()
    // Up unless "change" is negative; a missing change counts as 0, so up.
    val up = (stats.firstOrNull { it.first == "change" }?.second ?: 0.0) >= 0
    val (lo, hi) = domain(values)
    val name = data.lines.firstOrNull()?.name ?: panel.y
    @Suppress("UNCHECKED_CAST")
    Box(Modifier.fillMaxWidth().drawBehind(VizBStatsFunction(pctColor(if (up) 1.0 else -1.0).value.toLong(), up) as DrawScope.() -> Unit)) {
        // Only this call sits inside the box with the backdrop; the three below follow it in this
        // order.
        ShowLambda(PlotVizPanelCallback(stats, panel, scale, 0, 1))
    }
    ShowLambda(PlotVizPanelCallback(stats, panel, scale, 0, 0))
    ShowLambda(PlotVizDataFn(data, name, lo, hi, values, scale, 0, 0))
    ShowLambda(PlotVizDataFn(data, name, lo, hi, values, scale, 0, 1))
}

/** The trend mark behind the stats header: a faint wedge rising when [enabled] (up), falling otherwise. */
fun drawStats(enabled: Boolean, color: Long, scope: DrawScope): Any = with(scope) {
    // The trend colour at 14% alpha.
    val c = Color(color.toULong()).copy(alpha = 0.14f)
    // The wedge covers the right 40% of the width.
    val w = size.width * 0.4f
    val path = Path().apply {
        moveTo(size.width - w, size.height)
        lineTo(size.width, if (enabled) 0f else size.height)
        lineTo(size.width, size.height)
        // Falling: the path is reset and redrawn as top-left, bottom-right and bottom-left of the
        // wedge, a shape that drops toward the right. Rising uses bottom-left, top-right and
        // bottom-right.
        if (!enabled) { reset(); moveTo(size.width - w, 0f); lineTo(size.width, size.height); lineTo(size.width - w, size.height) }
        close()
    }
    drawPath(path, c)
    Unit
}

/** A ranked list of the labelled values, each on a bar of its share of the largest. */
@Composable
fun restartVizList(data: PData, label: String, items: List<Pair<String, Double>>, flags: Int): Any = restartVizListScaled(data, label, items, 1f, flags)

/**
 * Draws the ranked list with rows 26 dp × [scale] tall.
 */
@Composable
fun restartVizListScaled(data: PData, label: String, items: List<Pair<String, Double>>, scale: Float, flags: Int): Any {
    val look = appTheme()
    // Bars are sized by absolute value against the largest magnitude, or 1.0 when all are zero or
    // the list is empty.
    val top = items.maxOfOrNull { abs(it.second) }?.takeIf { it > 0 } ?: 1.0
    val accent = look.accent
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.xxs)) {
        if (label.isNotBlank()) Text(label, color = look.inkMuted, style = look.type.caption)
        // Sorted by signed value, largest first, and cut to twelve rows; each row carries a 12%
        // accent bar behind it, and its rank is i + 1.
        items.sortedByDescending { it.second }.take(12).forEachIndexed { i, (name, v) ->
            Row(
                Modifier.fillMaxWidth().height(26.dp * scale).drawBehind { drawRect(accent.copy(alpha = 0.12f), size = Size(size.width * (abs(v) / top).toFloat(), size.height)) }.padding(horizontal = Spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("${i + 1}", Modifier.width(22.dp), color = look.inkMuted, style = look.type.caption)
                Text(name, Modifier.weight(1f), color = look.ink, style = look.type.small, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(PlotEngine.formatNumber(v), color = look.ink, style = look.type.small.merge(tabularFigures()))
            }
        }
    }
    return Unit
}

/** The labelled values as horizontal bars, each with its label and value. */
@Composable
fun restartVizBars(data: PData, label: String, items: List<Pair<String, Double>>, flags: Int): Any = restartVizBarsScaled(data, label, items, 1f, flags)

/**
 * Draws the horizontal bars with bars 14 dp × [scale] tall.
 */
@Composable
fun restartVizBarsScaled(data: PData, label: String, items: List<Pair<String, Double>>, scale: Float, flags: Int): Any {
    val look = appTheme()
    val top = items.maxOfOrNull { abs(it.second) }?.takeIf { it > 0 } ?: 1.0
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        if (label.isNotBlank()) Text(label, color = look.inkMuted, style = look.type.caption)
        // With keys, an item takes the colour of its key's position among the distinct keys, so
        // equal keys share a colour. Without keys, negatives use the down colour and the rest the
        // accent.
        items.forEachIndexed { i, (name, v) ->
            val color = if (data.keys.isNotEmpty()) seriesColor(data.keys.distinct().indexOf(data.keys.getOrElse(i) { "" })) else if (v < 0) look.down else look.accent
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                Text(name, Modifier.width(72.dp), color = look.ink, style = look.type.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Width is |v| over the largest magnitude, so a negative bar also grows rightward
                // and is told apart by its colour.
                Box(Modifier.weight(1f).height(14.dp * scale).drawBehind { drawRoundRect(color, size = Size(size.width * (abs(v) / top).toFloat(), size.height), cornerRadius = CornerRadius(4f)) })
                Text(compact(v), color = look.inkMuted, style = look.type.caption.merge(tabularFigures()))
            }
        }
    }
    return Unit
}

/** The domain of a gauge or meter: the first line's values with 0, when the panel gives no bounds. */
private fun dial(data: PData, value: Double?): Pair<Double, Double> = domain(data.lines.firstOrNull()?.ys.orEmpty().ifEmpty { listOfNotNull(value) }, zero = true)

/** A half-circle gauge from the domain's low to its high, the needle at [value]. */
@Composable
fun restartVizGauge(data: PData, label: String, value: Double?, scale: Float, flags: Int): Any {
    // Low and high come from the first line's values, or from the value alone when there are none.
    val (lo, hi) = dial(data, value)
    val look = appTheme()
    val sweep = appear(value)
    val measurer = rememberTextMeasurer()
    Canvas(Modifier.fillMaxWidth().height(130.dp * scale).semantics(properties = vizSemantics)) {
        // A half circle needs d ≤ width and d/2 ≤ height, hence min(width, 2·height), at 90%.
        val d = min(size.width, size.height * 2) * 0.9f
        val stroke = d * 0.1f
        // This top-left places the circle's centre on the bottom edge: top + (d − stroke)/2 equals
        // the height.
        val tl = Offset((size.width - d) / 2 + stroke / 2, size.height - d / 2 + stroke / 2)
        val box = Size(d - stroke, d - stroke)
        // The track runs from 180° (nine o'clock) through 180° across the top.
        drawArc(look.border, 180f, 180f, false, tl, box, style = Stroke(stroke, cap = StrokeCap.Round))
        // The value's fraction of the range is clamped to 0..1 and scaled by the grow-in; no value
        // gives 0.
        val f = if (value == null) 0f else place(value, lo, hi, 0f, 1f).coerceIn(0f, 1f) * sweep.value
        // The colour goes by fraction: above 0.85 down, above 0.6 warn, else up; e.g. 0.7 is warn.
        drawArc(if (f > 0.85f) look.down else if (f > 0.6f) look.warn else look.up, 180f, 180f * f, false, tl, box, style = Stroke(stroke, cap = StrokeCap.Round))
        // Low sits at the arc's left end and high, end-aligned, at its right, both 14 px above the
        // bottom.
        label(measurer, compact(lo), tl.x - stroke / 2, size.height - 14)
        label(measurer, compact(hi), tl.x + box.width + stroke / 2, size.height - 14, alignEnd = true)
    }
    // A missing value shows as a dash.
    Text(value?.let { PlotEngine.formatNumber(it) } ?: "–", Modifier.fillMaxWidth().padding(top = Spacing.xs), color = look.ink, style = look.type.figure.merge(tabularFigures()), textAlign = TextAlign.Center)
    Text(label, Modifier.fillMaxWidth(), color = look.inkMuted, style = look.type.caption, textAlign = TextAlign.Center)
    return Unit
}

/** A straight meter from the domain's low to its high, with its ticks and a mark at [value]. */
@Composable
fun restartVizMeter(data: PData, label: String, value: Double?, scale: Float, flags: Int): Any {
    val (lo, hi) = dial(data, value)
    val look = appTheme()
    val measurer = rememberTextMeasurer()
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        Text(value?.let { PlotEngine.formatNumber(it) } ?: "–", color = look.ink, style = look.type.title.merge(tabularFigures()))
        Text(label, color = look.inkMuted, style = look.type.caption)
    }
    Canvas(Modifier.fillMaxWidth().height(44.dp * scale).semantics(properties = vizSemantics)) {
        // The bar sits 8 px from the top and is 12 px × [scale] tall, with fully rounded ends.
        val y = 8f
        val h = 12f * scale
        drawRoundRect(look.border, Offset(0f, y), Size(size.width, h), CornerRadius(h / 2))
        // The fill's end is clamped to the bar, so values outside the range fill it fully or not
        // at all.
        val x = if (value == null) 0f else place(value, lo, hi, 0f, size.width).coerceIn(0f, size.width)
        drawRoundRect(look.accent, Offset(0f, y), Size(x, h), CornerRadius(h / 2))
        // Each tick gets a 4 px mark just under the bar and its label 8 px to its left.
        niceTicks(lo, hi, 4).forEach { t ->
            val tx = place(t, lo, hi, 0f, size.width)
            drawLine(look.inkMuted, Offset(tx, y + h + 2), Offset(tx, y + h + 6))
            label(measurer, compact(t), tx - 8, y + h + 8)
        }
    }
    return Unit
}

/** How [values] spread from [low] to [high]: eight bins, each a bar of its count. */
@Composable
fun dataChartRestart(data: PData, name: String, low: Double?, high: Double?, values: List<Double>, scale: Float, changed: Int): Any {
    // Missing bounds fall back to 0 and 1.
    val lo = low ?: 0.0
    val hi = high ?: 1.0
    val bins = IntArray(8)
    // 7.999 rather than 8 keeps a value placed at the top end below 8 after toInt. The clamp puts
    // values outside the range into the end bins.
    values.forEach { v -> bins[place(v, lo, hi, 0f, 7.999f).toInt().coerceIn(0, 7)]++ }
    // At least 1, so empty values draw zero-height bars instead of dividing by zero.
    val top = bins.maxOrNull()?.coerceAtLeast(1) ?: 1
    val look = appTheme()
    Canvas(Modifier.fillMaxWidth().height(56.dp * scale).semantics(properties = vizSemantics)) {
        val w = size.width / bins.size
        bins.forEachIndexed { i, c ->
            val h = size.height * c / top
            // Bars rise from the bottom with 2 px on each side of a bin.
            drawRoundRect(look.accent.copy(alpha = 0.7f), Offset(i * w + 2, size.height - h), Size(w - 4, h), CornerRadius(3f))
        }
    }
    return Unit
}

/** Under the spread: its low, its high and how many values it counts. */
@Composable
fun dataLegendRestart(data: PData, name: String, low: Double?, high: Double?, values: List<Double>, scale: Float, changed: Int): Any {
    val look = appTheme()
    Row(Modifier.fillMaxWidth()) {
        // A missing bound shows as a dash.
        Text(low?.let(::compact) ?: "–", color = look.inkMuted, style = look.type.caption)
        Text("$name · ${values.size} values", Modifier.weight(1f), color = look.inkMuted, style = look.type.caption, textAlign = TextAlign.Center)
        Text(high?.let(::compact) ?: "–", color = look.inkMuted, style = look.type.caption)
    }
    return Unit
}

/** The moving average of [values] over [n] points. */
fun movingAverage(values: List<Double>, n: Int): DoubleArray =
    DoubleArray(values.size) { i -> values.subList((i - n.coerceAtLeast(1) + 1).coerceAtLeast(0), i + 1).average() }

/**
 * One line (the [lineIndex]th of its panel) as a smooth curve over its ticks, with its moving average
 * of five points; a tap picks the nearest point. Dimmed when not [visible].
 */
@Composable
fun lineChartRestart(line: PLine, visible: Boolean, label: String, lower: Double?, upper: Double?, values: List<Double>, scale: Float, time: Long, lineIndex: Int): Any {
    val measurer = rememberTextMeasurer()
    // Keyed on the line, so a new line clears the picked point.
    val sel = remember(line) { mutableIntStateOf(-1) }
    val grow = appear(line)
    val (dLo, dHi) = domain(values)
    // The caller's bounds override the values' own domain.
    val lo = lower ?: dLo
    val hi = upper ?: dHi
    val ys = values.toDoubleArray()
    // The draw block comes from PlotVizPanelFn. Its arguments follow drawSeries's parameter order,
    // with lo given both as the low bound and as the area's base, and the tick from niceStep over
    // the range.
    @Suppress("UNCHECKED_CAST")
    Canvas(
        Modifier.fillMaxWidth().height(150.dp * scale).alpha(if (visible) 1f else 0.4f).semantics(properties = vizSemantics)
            .pointerInput(ys.size) { detectTapGestures { o -> sel.intValue = if (ys.size < 2) 0 else Math.round(o.x / size.width * (ys.size - 1)) } },
        onDraw = PlotVizPanelFn(ys, time, measurer, label, movingAverage(values, 5), lo, hi, lo, niceStep(hi - lo, 4), grow, sel) as DrawScope.() -> Unit,
    )
    return Unit
}

/** Draws one series: ticks, the area under it down to [lo], the curve, its [average] line and the picked point. */
fun drawSeries(
    values: DoubleArray, time: Long, measurer: TextMeasurer, label: String, average: DoubleArray,
    min: Double, max: Double, lo: Double, tick: Double, grow: State<Float>, selected: MutableIntState, scope: DrawScope,
): Any = with(scope) {
    val look = appTheme()
    // The first grid line is the smallest multiple of tick at or above min, e.g. min 3.2 and tick
    // 0.5 give 3.5.
    var t = Math.ceil(min / tick) * tick
    // The 1e-9 slack keeps a top line lost to float drift. The tick > 0 test stops a zero or
    // negative step from looping forever.
    while (t <= max + 1e-9 && tick > 0) {
        val y = place(t, min, max, size.height, 0f)
        drawLine(look.border, Offset(0f, y), Offset(size.width, y))
        label(measurer, compact(t), 2f, y - 12)
        t += tick
    }
    // Grid lines are drawn even for an empty series; nothing else is.
    if (values.isEmpty()) return@with Unit
    // Points spread evenly over the width; a single point is centred.
    fun x(i: Int) = if (values.size == 1) size.width / 2 else size.width * i / (values.size - 1)
    fun y(v: Double) = place(v, min, max, size.height, 0f)
    // The grow-in reveals points left to right, at least one, e.g. 20 values at 0.5 show 10.
    val shown = (values.size * grow.value).toInt().coerceIn(1, values.size)
    val curve = Path().apply {
        moveTo(x(0), y(values[0]))
        for (i in 1 until shown) {
            // Both control points sit at the midpoint x, holding the previous y and then the next.
            // Each segment is then flat at its points and stays between their two y values without
            // overshoot.
            val mx = (x(i - 1) + x(i)) / 2
            cubicTo(mx, y(values[i - 1]), mx, y(values[i]), x(i), y(values[i]))
        }
    }
    // The area follows the curve, then drops to lo at the last shown point and returns to the
    // first.
    val area = Path().apply { addPath(curve); lineTo(x(shown - 1), y(lo)); lineTo(x(0), y(lo)); close() }
    drawPath(area, look.accent.copy(alpha = 0.12f))
    drawPath(curve, look.accent, style = Stroke(2.5f))
    // The average line shows the same number of points as the curve.
    val avg = Path().apply { average.take(shown).forEachIndexed { i, w -> if (i == 0) moveTo(x(i), y(w)) else lineTo(x(i), y(w)) } }
    drawPath(avg, look.secondary.copy(alpha = 0.7f), style = Stroke(1.5f))
    // Name and time sit top-right; time is epoch milliseconds shown as HH:mm in the default time
    // zone.
    label(measurer, "$label · ${SimpleDateFormat("HH:mm", Locale.US).format(Date(time))}", size.width, 0f, alignEnd = true)
    // Drawn only for an index inside the values, so -1 draws nothing.
    values.getOrNull(selected.intValue)?.let { v ->
        val i = selected.intValue
        drawCircle(look.accent, 5f, Offset(x(i), y(v)))
        label(measurer, tipText(v), x(i) + 6, y(v) - 16, look.ink)
    }
    Unit
}

/** A line's legend row: its colour, name, last value and range; dimmed when not [visible]. */
@Composable
fun lineLegendRestart(line: PLine, visible: Boolean, label: String, lower: Double?, upper: Double?, values: List<Double>, scale: Float, time: Long, lineIndex: Int): Any {
    // Shows the last value and the lower–upper range, and dims when the line is hidden.
    KeyLine(seriesColor(lineIndex), line.name, "${tipText(values.lastOrNull())} · ${axisText(lower)}–${axisText(upper)}", dim = !visible)
    return Unit
}

/** Under a curve: every line of the panel to pick from, and its points as a table when the panel's option asks. */
@Composable
fun curveDetailContent(label: String, data: PData, panel: PPanel, first: Double?, last: Double?, points: List<Double>, scale: Float, lineIndex: Int): Any {
    data.lines.forEachIndexed { i, line ->
        val (lo, hi) = domain(line.ys)
        // Clicking a row records the line's name under the panel's id in curvePick.
        Box(Modifier.fillMaxWidth().clickable { curvePick[panel.id] = line.name }.padding(vertical = Spacing.xxs)) {
            // The row's block comes from PlotVizLineFn with whether the line is the labelled one,
            // its own domain, the data's time and its index.
            ShowLambda(PlotVizLineFn(line, line.name == label, label, lo, hi, line.ys, scale, data.time, i, 1))
        }
    }
    // Each point's row label is the matching x of the line named [label]: a "MMM d" date when x is
    // time, else a compact number, else the 1-based position.
    val rows = points.mapIndexed { i, v -> listOf(data.lines.firstOrNull { it.name == label }?.xs?.getOrNull(i)?.let { if (data.timeX) formatTime(SimpleDateFormat("MMM d", Locale.US), it) else compact(it) } ?: "${i + 1}", PlotEngine.formatNumber(v)) }
    // The table block is passed the panel's "table" option, or "hide" when the panel has none.
    ShowLambda(QuadRouter(rows, label, panel.options["table"] ?: "hide", 0, 2))
    return Unit
}
