/*
 * Drives pinch zoom from a raw pointer loop rather than a stock detector: each multi-touch frame's
 * scale factor and a horizontal anchor fraction go to ChartMath.zoom, and the result is published
 * through the window callback.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Dp

internal class InsightsChartZoomLambda(
  private val total: Int,
  private val gutter: Dp,
  private val onWinNow: State<(Win) -> Unit>,
  private val winNow: State<Win>,
  private val widthPx: FloatState
) {
  // Pinch zoom around the centroid while at least two pointers are down; runs until every pointer is lifted.
  suspend operator fun AwaitPointerEventScope.invoke() {
    // requireUnconsumed = false lets the loop start even when another detector has already
    // consumed the down event.
    awaitFirstDown(requireUnconsumed = false)
    do {
      val event = awaitPointerEvent()
      val pressed = event.changes.count { it.pressed }
      if (pressed >= 2) {
        val zoom = event.calculateZoom()
        val centroid = event.calculateCentroid(useCurrent = true)
        if (zoom != 1f && centroid != Offset.Unspecified) {
          // The anchor is the centroid x divided by the plot width (total width minus the gutter
          // in px), clamped to 0..1; for example, x=300 with width 700 and gutter 100 gives 0.5.
          onWinNow.value(
            ChartMath.zoom(
              total,
              winNow.value,
              zoom,
              (centroid.x / (widthPx.floatValue - gutter.toPx())).coerceIn(0f, 1f)
            )
          )
        }
        // Only moved pointers in frames with two or more fingers down are consumed, so
        // single-pointer frames pass through untouched.
        event.changes.forEach {
          if (it.positionChange() != Offset.Zero) {
            it.consume()
          }
        }
      }
    } while (event.changes.any { it.pressed })
  }
}
