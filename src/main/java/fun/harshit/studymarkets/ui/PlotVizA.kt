package `fun`.harshit.studymarkets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.IntSize
import `fun`.harshit.studymarkets.data.PData
import `fun`.harshit.studymarkets.data.PLine
import `fun`.harshit.studymarkets.data.PPanel
import java.text.SimpleDateFormat

/** The plot area of a chart, in pixels. */
class VizABox(val left: Float, val top: Float, val right: Float, val bottom: Float)

/** A chart's x and y domains. */
class VizAXY(val x0: Double, val x1: Double, val y0: Double, val y1: Double, val time: Boolean)

/** A y axis: its domain and ticks. */
class VizAY(val min: Double, val max: Double, val ticks: List<Double>)

/** Bars: one label and value each. */
class VizABars(val labels: List<String>, val values: List<Double>)

/** Stacked bars: per label, one value per series. */
class VizAStk(val labels: List<String>, val series: List<String>, val values: List<List<Double>>)

@JvmName("onTitleChange") fun onTitleChange(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")
@JvmName("onSubtitleChange") fun onSubtitleChange(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")
@JvmName("onXLabelChange") fun onXLabelChange(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")
@JvmName("onYLabelChange") fun onYLabelChange(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")
@JvmName("onMinChange") fun onMinChange(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")
@JvmName("onMaxChange") fun onMaxChange(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")
@JvmName("onChartEvent") fun onChartEvent(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")
@JvmName("onChartGesture") fun onChartGesture(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")
@JvmName("onChartInput") fun onChartInput(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")

fun formatTime(format: SimpleDateFormat, value: Double): String = TODO("#11")
fun formatPanelValue(panel: PPanel, value: Double): String = TODO("#11")
fun formatXValue(box: VizABox, axes: VizAXY, value: Double): String = TODO("#11")
fun formatYValue(box: VizABox, axes: VizAXY, value: Double): String = TODO("#11")
fun formatAxisValue(value: Double?): String = TODO("#11")
fun formatTooltipValue(value: Double?): String = TODO("#11")
fun drawSeries(lines: List<PLine>, scope: DrawScope): Any = TODO("#11")
fun drawBarsPanel(
    box: VizABox, measurer: TextMeasurer, y: VizAY, panel: PPanel, bars: VizABars, base: Double,
    format: (Double) -> String, hover: State<Float>, selected: Int?, scope: DrawScope,
): Any = TODO("#11")
fun drawStackedPanel(
    box: VizABox, measurer: TextMeasurer, y: VizAY, panel: PPanel, min: Double, max: Double,
    format: (Double) -> String, stack: VizAStk, hover: State<Float>, selected: Int?, scope: DrawScope,
): Any = TODO("#11")

@Composable fun restartLabelPair(label: String, value: String, changed: Int, default: Int): Any = TODO("#11")
@Composable fun curveSummaryContent(label: String, data: PData, panel: PPanel, first: Double?, last: Double?, points: List<Double>, scale: Float, changed: Int): Any = TODO("#11")
@Composable fun curveChartContent(label: String, data: PData, panel: PPanel, first: Double?, last: Double?, points: List<Double>, scale: Float, changed: Int): Any = TODO("#11")
@Composable fun curveStatsContent(label: String, data: PData, panel: PPanel, first: Double?, last: Double?, points: List<Double>, scale: Float, changed: Int): Any = TODO("#11")
@Composable fun panelRowsContent(values: List<Pair<String, Double>>, panel: PPanel, scale: Float, changed: Int): Any = TODO("#11")
@Composable fun panelHeaderContent(values: List<Pair<String, Double>>, panel: PPanel, scale: Float, changed: Int): Any = TODO("#11")
@Composable fun dataTable(rows: List<List<String>>, title: String, showTable: String, changed: Int): Any = TODO("#11")
