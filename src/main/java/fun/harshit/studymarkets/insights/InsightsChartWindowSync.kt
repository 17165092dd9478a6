/*
 * Binds tap gestures on the chart to two handler objects: one built from the total bar count and
 * both callbacks, the other from the gutter, the width state, the current window and the crosshair
 * callback.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

internal class InsightsChartWindowSync(
  private val total: Int,
  private val onWinNow: State<(Win) -> Unit>,
  private val onCrossNow: State<(Int?) -> Unit>,
  private val gutter: Dp,
  private val widthPx: MutableFloatState,
  private val winNow: State<Win>
) {
  // Double tap resets the window and clears the crosshair; a single tap puts the crosshair on the tapped bar.
  @Suppress("UNCHECKED_CAST")
  suspend operator fun invoke(
    scope: PointerInputScope
  ) {
    with(scope) {
      // Because onDoubleTap is set, the library holds back a single tap until the double-tap
      // timeout passes, so a tap places the crosshair a little late.
      detectTapGestures(
        onDoubleTap = WindowPaneFunction(total, onWinNow, onCrossNow, 0) as (Offset) -> Unit,
        onTap = ChartPaneFunction(gutter.value, 0, widthPx, winNow, onCrossNow, scope) as (Offset) -> Unit,
      )
    }
  }
}
