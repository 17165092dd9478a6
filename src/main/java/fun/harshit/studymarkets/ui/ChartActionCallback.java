package fun.harshit.studymarkets.ui;

import L.j0;
import Q0.t_2;
import W1.c_2;

/**
 * One callback type stands in for nine handlers, chosen by variant. Variants 0–3 cast the argument
 * to t_2 and variants 4 and up cast it to String, so the wrong argument type throws
 * ClassCastException.
 */
public final class ChartActionCallback implements c_2 {
    public final j0 state;
    // Selects which callback body runs.
    public final int variant;

    public ChartActionCallback(int variant, j0 state) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke(Object arg) {
        int variant = this.variant;
        j0 stateRef = this.state;
        switch (variant) {
            case 0:
                return PlotVizAKt.onChartEvent(stateRef, (t_2) arg);
            case 1:
                return PlotVizAKt.onChartGesture(stateRef, (t_2) arg);
            case 2:
                return PlotVizAKt.onChartInput(stateRef, (t_2) arg);
            case 3:
                return PlotVizBKt.onPlotEvent(stateRef, (t_2) arg);
            case 4:
                return StrategiesUiKt.updateTextState(stateRef, (String) arg);
            case 5:
                return StrategiesUiKt.setTextState(stateRef, (String) arg);
            case 6:
                return StrategiesUiKt.applyTextInput(stateRef, (String) arg);
            case 7:
                return StrategiesUiKt.storeTextInput(stateRef, (String) arg);
            // Variant 8 and any value outside 0–7, negatives included, run this branch.
            default:
                return StrategiesUiKt.writeTextInput(stateRef, (String) arg);
        }
    }
}
