/*
 * Shows the technical pane for a symbol with its interval picker shown; picking an interval writes
 * it into the shared interval state.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable internal fun TechnicalSlot(asset: Asset?, symbol: String, chartInterval: String, interval: MutableState<String>, chart: State<CachedResult<ChartData>>, retry: () -> Unit, intervals: List<String>) {
  val pickInterval: (String) -> Unit = { s -> interval.value = s }
  // The chart state is read here, so each new chart result recomposes this slot.
  TechnicalPane(asset, symbol, chartInterval, pickInterval, chart.value, retry, null, showIntervals = true, intervals = intervals)
}
