package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

internal class InsightsChartCrossLambda(private val gutter: Dp, private val onCrossNow: State<(Int?) -> Unit>, private val widthPx: FloatState, private val winNow: State<Win>) {
  // A long press shows the crosshair, and dragging afterwards moves it along the bars.
  suspend operator fun invoke(scope: PointerInputScope) {
    with(scope) {
      // Consuming drag changes keeps other detectors from also treating this drag as a pan.
      detectDragGesturesAfterLongPress(
        onDragStart = { offset ->
          onCrossNow.value(
            ChartMath.indexAt(
              offset.x.coerceAtMost(widthPx.floatValue - gutter.toPx()),
              winNow.value,
              widthPx.floatValue - gutter.toPx()
            )
          )
        },
        onDrag = { change, _ ->
          change.consume()
          onCrossNow.value(
            ChartMath.indexAt(
              change.position.x.coerceIn(0f, widthPx.floatValue - gutter.toPx()),
              winNow.value,
              widthPx.floatValue - gutter.toPx()
            )
          )
        }
      )
    }
  }
}
