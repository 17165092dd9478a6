/*
 * Single-argument callback whose argument type depends on variant. Variant 0 treats the argument
 * as a DrawScope and passes the node list to StrategyBuilderKt.drawNodeCanvas. Any other variant
 * treats it as a Density and returns StrategyBuilderKt.nodeOffset for one GNode. Both branches
 * share the captured scale and pan state.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.unit.Density;
import kotlin.jvm.functions.Function1;

public final class StrategyBuilderCallback implements Function1 {
    // Selects which callback body runs.
    public final int variant;
    /**
     * The runtime type must match variant: SnapshotStateList for 0, GNode otherwise. A mismatch throws
     * ClassCastException only on invoke, not at construction.
     */
    public final Object target;
    public final float scale;
    /**
     * pan is held by reference, so both branches receive the same MutableState, whose value may
     * change between invocations.
     */
    public final MutableState pan;

    public StrategyBuilderCallback(Object target, float scale, MutableState pan, int variant) {
        this.variant = variant;
        this.target = target;
        this.scale = scale;
        this.pan = pan;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.variant) {
            case 0: {
                DrawScope drawScope = (DrawScope) arg;
                return StrategyBuilderKt.drawNodeCanvas((SnapshotStateList) this.target, this.scale, this.pan, drawScope);
            }
            default: {
                // In Compose a DrawScope is also a Density, so passing one to a non-zero variant
                // would still pass this cast.
                Density density = (Density) arg;
                return StrategyBuilderKt.nodeOffset((GNode) this.target, this.scale, this.pan, density);
            }
        }
    }
}
