package fun.harshit.studymarkets.insights;

import functions.JsonParser;
import gesture.DragEvent;
import runtime.ScopeHandle;
import runtime.ValueHolder;

public final class WindowPaneFunction implements JsonParser {
    public final ValueHolder $lastSelectedIndex$delegate;
    public final int $zoom$delegate;
    // Selects which callback invoke() forwards to.
    public final int variant;
    public final ValueHolder $index$delegate;

    /**
     * The last int selects the callback, and the first is passed through as $zoom$delegate.
     */
    public WindowPaneFunction(int i, ValueHolder valueHolder, ValueHolder valueHolder2, int i2) {
        this.variant = i2;
        this.$zoom$delegate = i;
        this.$index$delegate = valueHolder;
        this.$lastSelectedIndex$delegate = valueHolder2;
    }

    @Override // functions.JsonParser
    public final Object invoke(Object obj) {
        int i = this.variant;
        ValueHolder valueHolder = this.$lastSelectedIndex$delegate;
        ValueHolder valueHolder2 = this.$index$delegate;
        int i2 = this.$zoom$delegate;
        switch (i) {
            case 0:
                // Variant 0 expects a DragEvent.
                DragEvent dragEvent = (DragEvent) obj;
                return InsightsChartKt$InsightsChart$2$2$1.onDrag(i2, valueHolder2, valueHolder, dragEvent);
            default:
                Win win = (Win) obj;
                // Any other variant expects a Win, and both holders must also be ScopeHandle
                // instances. Otherwise the casts throw here, not at construction.
                return InsightsTechnicalKt$TechnicalPane$1$1$7.selectWindow(i2, (ScopeHandle) valueHolder2, (ScopeHandle) valueHolder, win);
        }
    }
}
