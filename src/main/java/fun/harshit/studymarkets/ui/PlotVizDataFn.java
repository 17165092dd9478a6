/*
 * Draws a data series in one of two forms: kind 0 calls the chart renderer and any other kind
 * calls the legend renderer. Each gets the same captured data, name, bounds, values, scale and
 * flags.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PData;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class PlotVizDataFn implements Function2 {
   public final int kind;
   public final PData data;
   public final String name;
   /**
    * low and high are boxed Doubles, so either may be null, and each is passed on as is because
    * neither is unboxed here.
    */
   public final Double low;
   public final Double high;
   public final List values;
   public final float scale;
   public final int flags;

   public PlotVizDataFn(PData data, String name, Double low, Double high, List values, float scale, int flags, int kind) {
      this.kind = kind;
      this.data = data;
      this.name = name;
      this.low = low;
      this.high = high;
      this.values = values;
      this.scale = scale;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      Composer composer = (Composer) p0;
      int changed = (Integer) p1;
      switch (kind) {
         case 0: {
            return PlotVizShapesKt.dataChartRestart(data, name, low, high, values, scale, flags, composer, changed);
         }
         default: {
            return PlotVizShapesKt.dataLegendRestart(data, name, low, high, values, scale, flags, composer, changed);
         }
      }
   }
}
