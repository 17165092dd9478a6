/*
 * Forwards a captured label and enabled flag to one of two handlers, with the kind set by which
 * constructor ran rather than by a parameter.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function1;

public final class ChartFunction implements Function1 {
    public final int kind;
    public final String label;
    public final boolean enabled;

    /**
     * Passing the String first selects kind 0 (refreshLabel), while the boolean-first constructor
     * below selects kind 1 (styleLabel). Swapping the argument order therefore changes the action.
     */
    public ChartFunction(String label, boolean enabled) {
        this.kind = 0;
        this.label = label;
        this.enabled = enabled;
    }

    public ChartFunction(boolean enabled, String label) {
        this.kind = 1;
        this.enabled = enabled;
        this.label = label;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return PlotUiKt.refreshLabel(label, enabled, (String) value);
            default:
                // value must be a SemanticsPropertyReceiver, while kind 0 expects a String.
                return ChartControlsKt.styleLabel(label, enabled, (SemanticsPropertyReceiver) value);
        }
    }
}
