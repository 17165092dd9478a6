/*
 * No-argument action that captures a node list, a node definition, a scale and three mutable
 * states. On invoke it passes them all to StrategyBuilderKt.onAddNode and returns its result.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;

public final class StrategyBuilderNDefThunk implements Function0 {
    public final SnapshotStateList nodes;
    public final MutableState pan;
    public final NDef nodeDef;
    public final float scale;
    public final MutableState selected;
    public final MutableState adding;

    /**
     * The parameter order, with nodeDef and scale ahead of pan, is also the order used in the
     * onAddNode call.
     */
    public StrategyBuilderNDefThunk(SnapshotStateList nodes, NDef nodeDef, float scale, MutableState pan, MutableState selected, MutableState adding) {
        this.nodes = nodes;
        this.nodeDef = nodeDef;
        this.scale = scale;
        this.pan = pan;
        this.selected = selected;
        this.adding = adding;
    }

    @Override
    public final Object invoke() {
        return StrategyBuilderKt.onAddNode(this.nodes, this.nodeDef, this.scale, this.pan, this.selected, this.adding);
    }
}
