package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

/**
 * Callbacks and the window are read through State on every gesture, so the latest values apply
 * without restarting pointer input.
 */
internal class InsightsChartWindowSync(
  private val total: Int,
  private val onWinNow: State<(Win) -> Unit>,
  private val onCrossNow: State<(Int?) -> Unit>,
  private val gutter: Dp,
  private val widthPx: FloatState,
  private val winNow: State<Win>
) {
  // Double tap resets the window and clears the crosshair; a single tap puts the crosshair on the tapped bar.
  suspend operator fun invoke(
    scope: PointerInputScope
  ) {
    with(scope) {
      // A tap in the right gutter is clamped to the plot width before the bar lookup.
      detectTapGestures(
        onDoubleTap = {
          onWinNow.value(ChartMath.initialWin(total))
          onCrossNow.value(null)
        },
        onTap = { offset ->
          onCrossNow.value(
            ChartMath.indexAt(
              offset.x.coerceAtMost(widthPx.floatValue - gutter.toPx()),
              winNow.value,
              widthPx.floatValue - gutter.toPx()
            )
          )
        }
      )
    }
  }
}
