package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

internal class InsightsChartPanLambda(private val gutter: Dp, private val total: Int, private val widthPx: FloatState, private val winNow: State<Win>, private val onWinNow: State<(Win) -> Unit>) {
  // Horizontal drags pan the window by the number of bars the finger moved over.
  suspend operator fun invoke(scope: PointerInputScope) {
    with(scope) {
      detectHorizontalDragGestures { change, dragAmount ->
        change.consume()
        // coerceAtLeast(1) avoids dividing by zero on an empty window. A 300px plot showing 30
        // bars gives 10px per bar.
        val pxPerBar = (widthPx.floatValue - gutter.toPx()) / winNow.value.visible.coerceAtLeast(1)
        // Negated so the window moves against the finger: a 20px drag at 10px per bar pans by -2.
        onWinNow.value(ChartMath.pan(total, winNow.value, -dragAmount / pxPerBar))
      }
    }
  }
}
