package `fun`.harshit.studymarkets.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.drawscope.DrawScope

/** Draws the candles of a price pane. */
fun drawCandles(items: List<Any?>, scope: DrawScope): Any = TODO("#7")

/** Draws line [index] of [series] in its pane. */
fun drawChartSeries(series: List<Any?>, index: Int, scope: DrawScope): Any = TODO("#7")

/**
 * Bars of [values] scaled to the largest, [height] dp tall in [color] (ARGB), with a dashed line at
 * [ref] when given and bar [selected] (if any) marked.
 */
@Composable
fun barChart(values: List<Double>, ref: Double?, color: Long, height: Int, selected: Int): Any = TODO("#7")
