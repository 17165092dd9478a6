/*
 * Draws one line series either as a chart (kind 0) or as a legend (any other kind). All nine
 * captured values are forwarded in constructor order, followed by the Composer and int from the
 * call.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PLine;

import java.util.List;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class PlotVizLineFn implements Function2 {
  public final int kind;
  public final PLine line;
  public final boolean visible;
  public final String label;
  /**
   * lower and upper stay boxed and may be null, unlike timestamp and count, which are primitives.
   */
  public final Double lower;
  public final Double upper;
  public final List values;
  public final float scale;
  public final long timestamp;
  public final int count;

  public PlotVizLineFn(PLine line, boolean visible, String label, Double lower, Double upper, List values, float scale, long timestamp, int count, int kind) {
    this.kind = kind;
    this.line = line;
    this.visible = visible;
    this.label = label;
    this.lower = lower;
    this.upper = upper;
    this.values = values;
    this.scale = scale;
    this.timestamp = timestamp;
    this.count = count;
  }

  @Override
  public final Object invoke(Object p0, Object p1) {
    // Each case casts the arguments itself, and a null second argument throws NullPointerException
    // when unboxed.
    switch (kind) {
      case 0: {
        Composer composer = (Composer) p0;
        int changed = (Integer) p1;
        return PlotVizShapesKt.lineChartRestart(line, visible, label, lower, upper, values, scale, timestamp, count, composer, changed);
      }
      default: {
        Composer composer = (Composer) p0;
        int changed = (Integer) p1;
        return PlotVizShapesKt.lineLegendRestart(line, visible, label, lower, upper, values, scale, timestamp, count, composer, changed);
      }
    }
  }
}
