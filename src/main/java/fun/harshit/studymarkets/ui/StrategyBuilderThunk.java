/*
 * No-argument action over the node list, a Function3 and two mutable states. It calls
 * StrategyBuilderKt.useGraphInBacktest for variant 0 and discardGraphChanges for any other
 * variant, passing identical arguments in both cases.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class StrategyBuilderThunk implements Function0 {
    public final SnapshotStateList nodes;
    public final MutableState name;
    public final MutableState message;
    /**
     * onApply is passed on unchanged and is never called within this class.
     */
    public final Function3 onApply;
    // Selects which callback body runs.
    public final int variant;

    public StrategyBuilderThunk(SnapshotStateList nodes, Function3 onApply, MutableState name, MutableState message, int variant) {
        this.variant = variant;
        this.nodes = nodes;
        this.onApply = onApply;
        this.name = name;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                return StrategyBuilderKt.useGraphInBacktest(nodes, onApply, name, message);
            default:
                return StrategyBuilderKt.discardGraphChanges(nodes, onApply, name, message);
        }
    }
}
