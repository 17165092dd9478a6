package fun.harshit.studymarkets.ui;

import L.j0;
import V.x_2;
import W1.a_2;

/**
 * No-argument action that hands nodeDef and the other captured values to onAddNode.
 */
public final class StrategyBuilderNDefThunk implements a_2 {
    public final x_2 strategy;
    public final j0 state;
    public final NDef nodeDef;
    public final float scale;
    public final j0 pendingState;
    public final j0 resultState;

    /**
     * Constructor order differs from field order: nodeDef comes second and scale third, as in the
     * onAddNode call.
     */
    public StrategyBuilderNDefThunk(x_2 strategy, NDef nodeDef, float scale, j0 state, j0 pendingState, j0 resultState) {
        this.strategy = strategy;
        this.nodeDef = nodeDef;
        this.scale = scale;
        this.state = state;
        this.pendingState = pendingState;
        this.resultState = resultState;
    }

    @Override
    public final Object invoke() {
        return StrategyBuilderKt$StrategyBuilder$1$1$3$11$2$1.onAddNode(this.strategy, this.nodeDef, this.scale, this.state, this.pendingState, this.resultState);
    }
}
