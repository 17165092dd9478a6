package fun.harshit.studymarkets.ui;

import L.j0;
import V.x_2;
import W1.c_2;
import geometry.f_2;

/**
 * Variant 0 draws the node canvas; every other variant handles a drag frame.
 */
public final class StrategyBuilderCallback implements c_2 {
    // Selects which callback body runs.
    public final int variant;
    /**
     * The runtime type must match variant: x_2 for 0, GNode otherwise. A mismatch throws
     * ClassCastException only on invoke, not at construction.
     */
    public final Object target;
    public final float scale;
    public final j0 state;

    public StrategyBuilderCallback(Object target, float scale, j0 state, int variant) {
        this.variant = variant;
        this.target = target;
        this.scale = scale;
        this.state = state;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.variant) {
            case 0: {
                f_2 drawScope = (f_2) arg;
                return StrategyBuilderKt$StrategyBuilder$1$1.drawNodeCanvas((x_2) this.target, this.scale, this.state, drawScope);
            }
            default: {
                Q0.c_2 frame = (Q0.c_2) arg;
                return StrategyBuilderKt$StrategyBuilder$1$1.onNodeDrag((GNode) this.target, this.scale, this.state, frame);
            }
        }
    }
}
