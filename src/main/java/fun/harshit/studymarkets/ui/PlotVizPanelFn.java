/*
 * Binds precomputed series arrays, axis bounds, and hover and selection state to a draw call. The
 * drawing code receives one DrawScope per invocation, while every other value stays fixed for the
 * life of this instance.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import kotlin.jvm.functions.Function1;

/**
 * One-argument callback that draws the series. The argument is cast to DrawScope, and every captured
 * value passes through in constructor order.
 */
public final class PlotVizPanelFn implements Function1 {
   /**
    * values and weights are array references, so changes made to their elements after construction
    * are visible to later draws.
    */
   public final double[] values;
   public final long timestamp;
   public final TextMeasurer measurer;

   public final String label;
   public final double[] weights;
   public final double min;
   public final double max;
   public final double lo;
   public final double tick;
   /**
    * hover and selected are state objects, not snapshots, so their current values can differ from
    * one draw to the next.
    */
   public final State hover;
   public final MutableIntState selected;

   public PlotVizPanelFn(double[] values, long timestamp, TextMeasurer measurer, String label, double[] weights, double min, double max, double lo, double tick, State hover, MutableIntState selected) {
      this.values = values;
      this.timestamp = timestamp;
      this.measurer = measurer;

      this.label = label;
      this.weights = weights;
      this.min = min;
      this.max = max;
      this.lo = lo;
      this.tick = tick;
      this.hover = hover;
      this.selected = selected;
   }

   @Override
   public final Object invoke(Object p0) {
      DrawScope drawScope = (DrawScope) p0;
      return PlotVizShapesKt.drawSeries(values, timestamp, measurer, label, weights, min, max, lo, tick, hover, selected, drawScope);
   }
}
