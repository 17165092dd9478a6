package `fun`.harshit.studymarkets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntSize
import `fun`.harshit.studymarkets.data.PaperPlot
import `fun`.harshit.studymarkets.data.PaperSeries
import `fun`.harshit.studymarkets.data.PaperTrade

@JvmName("onFieldChange")
fun onFieldChange(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#10")
@JvmName("onSliderChange")
fun paperSliderChange(value: Float, state: MutableState<Float>): Any = TODO("#10")
@JvmName("onColorPick")
fun paperColorPick(text: String, receiver: SemanticsPropertyReceiver): Any = TODO("#10")
fun configurePaperPlot(plot: PaperPlot, index: Int, receiver: SemanticsPropertyReceiver): Any = TODO("#10")
fun paperHeaderSemantics(receiver: SemanticsPropertyReceiver): Any = TODO("#10")
fun paperRowSemantics(receiver: SemanticsPropertyReceiver): Any = TODO("#10")

fun drawPaperChart(
    values: List<Double>, first: Int, last: Int, weight: Float, count: Int, measurer: TextMeasurer, style: TextStyle,
    highlight: Int?, markers: List<PaperTrade>, labels: List<String>, title: String, scope: DrawScope,
): Any = TODO("#10")
fun drawPaperOverlay(scale: Float, first: Int, last: Int, values: List<Double>, measurer: TextMeasurer, style: TextStyle, markers: List<PaperTrade>, scope: DrawScope): Any = TODO("#10")
fun drawPaperSeries(
    series: PaperSeries, value: Double, other: PaperSeries, measurer: TextMeasurer, style: TextStyle, count: Int,
    start: Long, end: Long, markers: List<PaperTrade>, highlight: Int?, scope: DrawScope,
): Any = TODO("#10")

@Composable fun paperListContent(items: List<String>, extra: List<String>, start: Int, end: Int, modifier: Modifier, scale: Float, changed: Int, defaults: Int): Any = TODO("#10")
@Composable fun paperRowsContent(items: List<String>, extra: List<String>, start: Int, end: Int, modifier: Modifier, scale: Float, changed: Int, defaults: Int): Any = TODO("#10")
@Composable fun paperPlotContent(plot: PaperPlot, time: Long, modifier: Modifier, scale: Float, padding: Int, indexPadding: Int): Any = TODO("#10")
@Composable fun paperPlotLegend(plot: PaperPlot, time: Long, modifier: Modifier, scale: Float, padding: Int, indexPadding: Int): Any = TODO("#10")
