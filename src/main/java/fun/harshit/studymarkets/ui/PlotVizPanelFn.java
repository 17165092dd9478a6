package fun.harshit.studymarkets.ui;

import E0.U_2;

/**
 * One-argument callback that draws the series. The argument is cast to g0.f_2, and every captured
 * value passes through in constructor order.
 */
public final class PlotVizPanelFn implements W1.c_2 {
   public final double[] values;
   public final long timestamp;
   public final U_2 ts;

   public final String label;
   /**
    * Both arrays are held by reference, so later writes to them are seen by the next draw.
    */
   public final double[] weights;
   public final double min;
   public final double max;
   public final double lo;
   public final double tick;
   public final L.m1_2 state;
   public final L.g0_2 scope;

   public PlotVizPanelFn(double[] values, long timestamp, U_2 ts, String label, double[] weights, double min, double max, double lo, double tick, L.m1_2 state, L.g0_2 scope) {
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
      g0.f_2 dr = (g0.f_2) p0;
      double tick = this.tick;
      L.m1_2 state = this.state;
      return PlotVizBKt.drawSeries(values, timestamp, ts, label, weights, min, max, lo, tick, state, scope, dr);
   }
}
