package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;

/**
 * No-argument action that hands nodeDef and the other captured values to onAddNode.
 */
public final class StrategyBuilderNDefThunk implements Function0 {
    public final SnapshotStateList strategy;
    public final MutableState state;
    public final NDef nodeDef;
    public final float scale;
    public final MutableState pendingState;
    public final MutableState resultState;

    /**
     * Constructor order differs from field order: nodeDef comes second and scale third, as in the
     * onAddNode call.
     */
    public StrategyBuilderNDefThunk(SnapshotStateList strategy, NDef nodeDef, float scale, MutableState state, MutableState pendingState, MutableState resultState) {
        this.strategy = strategy;
        this.nodeDef = nodeDef;
        this.scale = scale;
        this.state = state;
        this.pendingState = pendingState;
        this.resultState = resultState;
    }

    @Override
    public final Object invoke() {
        return StrategyBuilderKt.onAddNode(this.strategy, this.nodeDef, this.scale, this.state, this.pendingState, this.resultState);
    }
}
