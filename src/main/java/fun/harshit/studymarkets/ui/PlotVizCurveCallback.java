/*
 * Composable content callback over a label, a PData, a PPanel, optional first and last values, a
 * point list, a scale and a changed mask. invoke casts its two arguments to Composer and Integer
 * and hands all of them to one of four renderers, split between PlotVizAxesKt and PlotVizShapesKt.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import fun.harshit.studymarkets.data.PData;
import fun.harshit.studymarkets.data.PPanel;

import java.util.List;

/**
 * Four content renderers over the same captured values: variant 0 summary, 1 chart, 2 stats, any
 * other value the detail view from PlotVizShapesKt.
 */
public final class PlotVizCurveCallback implements Function2 {
    /**
     * firstValue and lastValue are boxed Doubles, so either may be null; both are forwarded
     * without unboxing.
     */
    public final Double firstValue;
    public final Double lastValue;
    public final List points;
    public final float scale;
    /**
     * changed is captured once and passed ahead of the Composer. It is separate from the Integer
     * supplied on each invoke.
     */
    public final int changed;
    public final String label;
    public final PData data;
    public final PPanel panel;
    // Selects which callback body runs.
    public final int variant;

    /**
     * The parameter order matches the argument order used in every renderer call, with the
     * Composer and Integer from invoke appended last.
     */
    public PlotVizCurveCallback(String label, PData data, PPanel panel, Double firstValue, Double lastValue, List points, float scale, int changed, int variant) {
        this.variant = variant;
        this.label = label;
        this.data = data;
        this.panel = panel;
        this.firstValue = firstValue;
        this.lastValue = lastValue;
        this.points = points;
        this.scale = scale;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (variant) {
            case 0:
                Composer composer = (Composer) arg1;
                int intValue = ((Integer) arg2).intValue();
                return PlotVizAxesKt.curveSummaryContent(label, data, panel, firstValue, lastValue, points, scale, changed, composer, intValue);
            case 1:
                Composer composer2 = (Composer) arg1;
                int intValue2 = ((Integer) arg2).intValue();
                return PlotVizAxesKt.curveChartContent(label, data, panel, firstValue, lastValue, points, scale, changed, composer2, intValue2);
            case 2:
                Composer composer3 = (Composer) arg1;
                int intValue3 = ((Integer) arg2).intValue();
                return PlotVizAxesKt.curveStatsContent(label, data, panel, firstValue, lastValue, points, scale, changed, composer3, intValue3);
            // Variant 3, and any value outside 0 to 2, reaches curveDetailContent. It is the only
            // target here outside PlotVizAxesKt.
            default:
                Composer composer4 = (Composer) arg1;
                int intValue4 = ((Integer) arg2).intValue();
                return PlotVizShapesKt.curveDetailContent(label, data, panel, firstValue, lastValue, points, scale, changed, composer4, intValue4);
        }
    }
}
