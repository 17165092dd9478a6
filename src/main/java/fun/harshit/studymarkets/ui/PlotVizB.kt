package `fun`.harshit.studymarkets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.IntSize
import `fun`.harshit.studymarkets.data.PData
import `fun`.harshit.studymarkets.data.PLine
import `fun`.harshit.studymarkets.data.PPanel

@JvmName("onPlotEvent") fun onPlotEvent(state: MutableState<IntSize>, size: IntSize?): Any = TODO("#11")
fun drawDonut(items: List<Pair<String, Double>>, total: Double, sweep: State<Float>, measurer: TextMeasurer, label: String, selected: MutableIntState, scope: DrawScope): Any = TODO("#11")
fun selectSlice(index: Int, selected: MutableIntState): Any = TODO("#11")
@JvmName("handleStage") fun handleStage(scope: PointerInputScope, index: Int, selected: MutableIntState, offset: Offset?): Any = TODO("#11")
@JvmName("handleStep") fun handleStep(scope: PointerInputScope, index: Int, selected: MutableIntState, offset: Offset?): Any = TODO("#11")
fun drawRing(items: List<Pair<String, Double>>, ratio: Double, sweep: State<Float>, scope: DrawScope): Any = TODO("#11")
fun drawStats(enabled: Boolean, color: Long, scope: DrawScope): Any = TODO("#11")
@JvmName("onTap") fun onTap(rects: Array<FloatArray>, selected: MutableIntState, offset: Offset?): Any = TODO("#11")
fun drawSeries(
    values: DoubleArray, time: Long, measurer: TextMeasurer, label: String, weights: DoubleArray,
    min: Double, max: Double, lo: Double, tick: Double, hover: State<Float>, selected: MutableIntState, scope: DrawScope,
): Any = TODO("#11")

@Composable fun restartVizList(data: PData, label: String, items: List<Pair<String, Double>>, flags: Int): Any = TODO("#11")
@Composable fun restartVizBars(data: PData, label: String, items: List<Pair<String, Double>>, flags: Int): Any = TODO("#11")
@Composable fun restartVizListScaled(data: PData, label: String, items: List<Pair<String, Double>>, scale: Float, flags: Int): Any = TODO("#11")
@Composable fun restartVizBarsScaled(data: PData, label: String, items: List<Pair<String, Double>>, scale: Float, flags: Int): Any = TODO("#11")
@Composable fun restartVizGauge(data: PData, label: String, value: Double?, scale: Float, flags: Int): Any = TODO("#11")
@Composable fun restartVizMeter(data: PData, label: String, value: Double?, scale: Float, flags: Int): Any = TODO("#11")
@Composable fun dataChartRestart(data: PData, name: String, low: Double?, high: Double?, values: List<Double>, scale: Float, changed: Int): Any = TODO("#11")
@Composable fun dataLegendRestart(data: PData, name: String, low: Double?, high: Double?, values: List<Double>, scale: Float, changed: Int): Any = TODO("#11")
@Composable fun lineChartRestart(line: PLine, visible: Boolean, label: String, lower: Double?, upper: Double?, values: List<Double>, scale: Float, time: Long, changed: Int): Any = TODO("#11")
@Composable fun lineLegendRestart(line: PLine, visible: Boolean, label: String, lower: Double?, upper: Double?, values: List<Double>, scale: Float, time: Long, changed: Int): Any = TODO("#11")
@Composable fun curveDetailContent(label: String, data: PData, panel: PPanel, first: Double?, last: Double?, points: List<Double>, scale: Float, changed: Int): Any = TODO("#11")
