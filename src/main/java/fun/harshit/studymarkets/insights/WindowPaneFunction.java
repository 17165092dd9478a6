package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import kotlin.jvm.functions.Function1;

public final class WindowPaneFunction implements Function1 {
    public final State second;
    public final int total;
    // Selects which callback invoke() forwards to.
    public final int variant;
    public final State first;

    /**
     * The last int selects the callback, and the first is passed through as total.
     */
    public WindowPaneFunction(int total, State first, State second, int variant) {
        this.variant = variant;
        this.total = total;
        this.first = first;
        this.second = second;
    }

    @Override // Function1
    public final Object invoke(Object p) {
        switch (variant) {
            case 0:
                // Variant 0 expects an Offset.
                Offset position = (Offset) p;
                return InsightsChartKt.onDoubleTap(total, first, second, position);
            default:
                Win win = (Win) p;
                // Any other variant expects a Win, and both holders must also be MutableIntState
                // instances. Otherwise the casts throw here, not at construction.
                return InsightsTechnicalKt.selectWindow(total, (MutableIntState) first, (MutableIntState) second, win);
        }
    }
}
