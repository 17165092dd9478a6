package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * Confirm and cancel share the same four captured values; only variant decides which runs.
 */
public final class StrategyBuilderThunk implements Function0 {
    public final SnapshotStateList strategy;
    public final MutableState state;
    public final MutableState builder;
    public final Function3 status;
    // Selects which callback body runs.
    public final int variant;

    public StrategyBuilderThunk(SnapshotStateList strategy, Function3 status, MutableState state, MutableState builder, int variant) {
        this.variant = variant;
        this.strategy = strategy;
        this.status = status;
        this.state = state;
        this.builder = builder;
    }

    @Override
    public final Object invoke() {
        int variant = this.variant;
        MutableState builder = this.builder;
        MutableState state = this.state;
        Function3 status = this.status;
        SnapshotStateList strategy = this.strategy;
        switch (variant) {
            case 0:
                return StrategyBuilderKt.useGraphInBacktest(strategy, status, state, builder);
            // Any variant other than 0 cancels, so a wrong variant discards the edit instead of
            // confirming it.
            default:
                return StrategyBuilderKt.discardGraphChanges(strategy, status, state, builder);
        }
    }
}
