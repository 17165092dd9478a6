/*
 * Value formatter callback. The argument is cast to Double, unboxed and passed with the captured
 * VizBox and VizAxes to PlotVizAxesKt.formatXValue for variant 0, or to formatYValue otherwise.
 */
package fun.harshit.studymarkets.ui;

import kotlin.jvm.functions.Function1;

public final class PlotVizAxisCallback implements Function1 {
    // Selects which callback body runs.
    public final int variant;
    public final VizBox box;
    public final VizAxes axes;

    public PlotVizAxisCallback(VizBox box, VizAxes axes, int variant) {
        this.variant = variant;
        this.box = box;
        this.axes = axes;
    }

    @Override
    public final Object invoke(Object arg) {
        // A null argument passes this cast but throws NullPointerException when it is unboxed in
        // either branch.
        Double value = (Double) arg;
        switch (variant) {
            case 0:
                return PlotVizAxesKt.formatXValue(this.box, axes, value.doubleValue());
            default:
                return PlotVizAxesKt.formatYValue(this.box, axes, value.doubleValue());
        }
    }
}
