package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.unit.IntSize;
import kotlin.jvm.functions.Function1;

/**
 * One callback type stands in for nine handlers, chosen by variant. Variants 0–3 cast the argument
 * to IntSize and variants 4 and up cast it to String, so the wrong argument type throws
 * ClassCastException.
 */
public final class ChartActionCallback implements Function1 {
    public final MutableState state;
    // Selects which callback body runs.
    public final int variant;

    public ChartActionCallback(int variant, MutableState state) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (variant) {
            case 0:
                return PlotVizAxesKt.onLineCanvasSize(state, (IntSize) arg);
            case 1:
                return PlotVizAxesKt.onBarsCanvasSize(state, (IntSize) arg);
            case 2:
                return PlotVizAxesKt.onStackedCanvasSize(state, (IntSize) arg);
            case 3:
                return PlotVizShapesKt.onTreemapCanvasSize(state, (IntSize) arg);
            case 4:
                return StrategiesUiKt.setNewName(state, (String) arg);
            case 5:
                return StrategiesUiKt.setNewSymbols(state, (String) arg);
            case 6:
                return StrategiesUiKt.setNewWeights(state, (String) arg);
            case 7:
                return StrategiesUiKt.setNewCapital(state, (String) arg);
            // Variant 8 and any value outside 0–7, negatives included, run this branch.
            default:
                return StrategiesUiKt.setNewAverages(state, (String) arg);
        }
    }
}
