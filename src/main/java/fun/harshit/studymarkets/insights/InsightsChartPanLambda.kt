/*
 * Turns horizontal drags on the chart into window changes by handing the total bar count, the
 * width state, the current window and the window callback to a single drag handler.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

internal class InsightsChartPanLambda(private val gutter: Dp, private val total: Int, private val widthPx: MutableFloatState, private val winNow: State<Win>, private val onWinNow: State<(Win) -> Unit>) {
  // Horizontal drags pan the window by the number of bars the finger moved over (applyPan).
  @Suppress("UNCHECKED_CAST")
  suspend operator fun invoke(scope: PointerInputScope) {
    with(scope) {
      // Only onHorizontalDrag is supplied, so drag start, end and cancel use the library's empty
      // defaults.
      detectHorizontalDragGestures(onHorizontalDrag = ChartPairFunction(gutter.value, total, widthPx, winNow, onWinNow, scope) as (PointerInputChange, Float) -> Unit)
    }
  }
}
