package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function2;

import java.util.Map;

/**
 * Two-argument callback forwarding to addLibraryNode. The first argument must be a String and
 * the second a Map, or the casts throw ClassCastException.
 */
public final class StrategyParamsCallback implements Function2 {
    public final SnapshotStateList strategy;
    public final float scale;
    public final MutableState selectedState;
    public final MutableState paramsState;
    public final MutableState editState;

    /**
     * The first parameter is stored as selectedState. Constructor order differs from field order.
     */
    public StrategyParamsCallback(MutableState stateRef, float scale, SnapshotStateList strategy, MutableState paramsState, MutableState editState) {
        this.strategy = strategy;
        this.scale = scale;
        this.selectedState = stateRef;
        this.paramsState = paramsState;
        this.editState = editState;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        String str = (String) arg1;
        Map map = (Map) arg2;
        return StrategyBuilderKt.addLibraryNode(this.strategy, this.scale, this.selectedState, this.paramsState, this.editState, str, map);
    }
}
