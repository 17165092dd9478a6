/*
 * Lazy-list item that draws the technical chart from the given data, window and layer flags.
 * Window changes go through WindowPaneFunction with total, vis and back, and crosshair changes go
 * through SelectorFunction with cross. Both are cast to the callback types that InsightsChart
 * takes. The four layer flags are read from their states when this item composes.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Suppress("UNCHECKED_CAST")
internal class TechnicalChartContent(
    private val chartData: ChartData?,
    private val asset: Asset?,
    private val symbol: String,
    private val win: Win,
    private val vis: MutableIntState,
    private val back: MutableIntState,
    private val total: Int,
    private val crossIdx: Int?,
    private val cross: MutableIntState,
    private val wide: Boolean,
    private val ema20: MutableState<Boolean>,
    private val ema50: MutableState<Boolean>,
    private val ema200: MutableState<Boolean>,
    private val bands: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // When chartData is null, the function returns before InsightsChart is called, so the item
        // draws nothing. The asset's name is used before the raw symbol, and wide layouts get a
        // 320 dp price pane instead of 240.
        InsightsChart(
            data = chartData ?: return,
            symbol = asset?.name ?: symbol,
            win = win,
            // Remember the span shown and how many candles lie after its end.
            onWin = WindowPaneFunction(total, vis, back, 1) as (Win) -> Unit,
            crossIndex = crossIdx,
            onCross = SelectorFunction(0, cross) as (Int?) -> Unit,
            layers = ChartLayers(
                ema20 = ema20.value,
                ema50 = ema50.value,
                ema200 = ema200.value,
                bands = bands.value,
            ),
            priceHeight = (if (wide) 320 else 240).dp,
        )
    }
}
