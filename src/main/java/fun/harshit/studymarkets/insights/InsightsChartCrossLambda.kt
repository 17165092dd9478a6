/*
 * Wires long-press-then-drag gestures on the chart to crosshair updates by handing the gutter, the
 * shared width state, the current window and the crosshair callback to two gesture handler
 * objects, one for the drag start and one for each drag step.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

/**
 * The window and callback arrive as State holders and are passed on as holders rather than as
 * values read here.
 */
internal class InsightsChartCrossLambda(private val gutter: Dp, private val onCrossNow: State<(Int?) -> Unit>, private val widthPx: MutableFloatState, private val winNow: State<Win>) {
  // A long press shows the crosshair, and dragging afterwards moves it along the bars.
  @Suppress("UNCHECKED_CAST")
  suspend operator fun invoke(scope: PointerInputScope) {
    with(scope) {
      // gutter.value is the raw dp number, not pixels; the handlers also receive the scope, which
      // is a Density.
      detectDragGesturesAfterLongPress(
        onDragStart = ChartPaneFunction(gutter.value, 1, widthPx, winNow, onCrossNow, scope) as (Offset) -> Unit,
        onDrag = ChartPairPaneFunction(scope, gutter.value, winNow, widthPx, onCrossNow) as (PointerInputChange, Offset) -> Unit,
      )
    }
  }
}
