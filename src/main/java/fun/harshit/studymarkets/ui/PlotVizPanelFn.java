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
   public final double[] values;
   public final long timestamp;
   public final TextMeasurer ts;

   public final String label;
   /**
    * Both arrays are held by reference, so later writes to them are seen by the next draw.
    */
   public final double[] weights;
   public final double min;
   public final double max;
   public final double lo;
   public final double tick;
   public final State state;
   public final MutableIntState scope;

   public PlotVizPanelFn(double[] values, long timestamp, TextMeasurer ts, String label, double[] weights, double min, double max, double lo, double tick, State state, MutableIntState scope) {
      this.values = values;
      this.timestamp = timestamp;
      this.ts = ts;

      this.label = label;
      this.weights = weights;
      this.min = min;
      this.max = max;
      this.lo = lo;
      this.tick = tick;
      this.state = state;
      this.scope = scope;
   }

   @Override
   public final Object invoke(Object p0) {
      DrawScope dr = (DrawScope) p0;
      double tick = this.tick;
      State state = this.state;
      return PlotVizShapesKt.drawSeries(values, timestamp, ts, label, weights, min, max, lo, tick, state, scope, dr);
   }
}
