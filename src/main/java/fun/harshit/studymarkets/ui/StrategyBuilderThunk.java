package fun.harshit.studymarkets.ui;

import L.j0;
import V.x_2;
import W1.a_2;
import W1.f_2;

/**
 * Confirm and cancel share the same four captured values; only variant decides which runs.
 */
public final class StrategyBuilderThunk implements a_2 {
    public final x_2 strategy;
    public final j0 state;
    public final j0 builder;
    public final f_2 status;
    // Selects which callback body runs.
    public final int variant;

    public StrategyBuilderThunk(x_2 strategy, f_2 status, j0 state, j0 builder, int variant) {
        this.variant = variant;
        this.strategy = strategy;
        this.status = status;
        this.state = state;
        this.builder = builder;
    }

    @Override
    public final Object invoke() {
        int variant = this.variant;
        j0 builder = this.builder;
        j0 state = this.state;
        f_2 status = this.status;
        x_2 strategy = this.strategy;
        switch (variant) {
            case 0:
                return StrategyBuilderKt$StrategyBuilder$1$1$3$1.onConfirmEdit(strategy, status, state, builder);
            // Any variant other than 0 cancels, so a wrong variant discards the edit instead of
            // confirming it.
            default:
                return StrategyBuilderKt$StrategyBuilder$1$1$3$1.onCancelEdit(strategy, status, state, builder);
        }
    }
}
