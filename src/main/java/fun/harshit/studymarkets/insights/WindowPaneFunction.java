package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import kotlin.jvm.functions.Function1;

public final class WindowPaneFunction implements Function1 {
    public final State $lastSelectedIndex$delegate;
    public final int $zoom$delegate;
    // Selects which callback invoke() forwards to.
    public final int variant;
    public final State $index$delegate;

    /**
     * The last int selects the callback, and the first is passed through as $zoom$delegate.
     */
    public WindowPaneFunction(int i, State valueHolder, State valueHolder2, int i2) {
        this.variant = i2;
        this.$zoom$delegate = i;
        this.$index$delegate = valueHolder;
        this.$lastSelectedIndex$delegate = valueHolder2;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        int i = this.variant;
        State valueHolder = this.$lastSelectedIndex$delegate;
        State valueHolder2 = this.$index$delegate;
        int i2 = this.$zoom$delegate;
        switch (i) {
            case 0:
                // Variant 0 expects an Offset.
                Offset dragEvent = (Offset) obj;
                return InsightsChartKt.onDrag(i2, valueHolder2, valueHolder, dragEvent);
            default:
                Win win = (Win) obj;
                // Any other variant expects a Win, and both holders must also be MutableIntState
                // instances. Otherwise the casts throw here, not at construction.
                return InsightsTechnicalKt.selectWindow(i2, (MutableIntState) valueHolder2, (MutableIntState) valueHolder, win);
        }
    }
}
