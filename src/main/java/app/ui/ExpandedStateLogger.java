/*
 * Semantics block that sets one node's spoken content description from a label plus a formatted
 * value, and its state description from a boolean state holder. It is run with the node's
 * semantics receiver as its only argument.
 */
package app.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ExpandedStateLogger implements Function1 {
    public final String label;
    public final Function1 formatter;
    public final String value;
    public final MutableState expanded;

    public ExpandedStateLogger(Function1 formatter, String label, MutableState expanded, String value) {
        this.label = label;
        this.formatter = formatter;
        this.value = value;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke(Object arg) {
        SemanticsPropertyReceiver receiver = (SemanticsPropertyReceiver) arg;
        // The formatter receives the stored raw value, and its result is joined after the label
        // with a comma and space. For example, label "Sort" and formatted value "Newest" give
        // "Sort, Newest".
        Object result = formatter.invoke(value);
        StringBuilder sb = new StringBuilder();
        sb.append(label);
        sb.append(", ");
        sb.append(result);
        SemanticsPropertiesKt.setContentDescription(receiver, sb.toString());
        // The state is read on each run, so the description follows the current value. A
        // non-Boolean value throws ClassCastException, and a null value throws
        // NullPointerException on unboxing.
        SemanticsPropertiesKt.setStateDescription(receiver, ((Boolean) expanded.getValue()).booleanValue() ? "Expanded" : "Collapsed");
        return Unit.INSTANCE;
    }
}
