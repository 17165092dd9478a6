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
    public final SnapshotStateList nodes;
    public final float scale;
    public final MutableState selected;
    public final MutableState pan;
    public final MutableState adding;

    /**
     * The first parameter is stored as selected. Constructor order differs from field order.
     */
    public StrategyParamsCallback(MutableState selected, float scale, SnapshotStateList nodes, MutableState pan, MutableState adding) {
        this.nodes = nodes;
        this.scale = scale;
        this.selected = selected;
        this.pan = pan;
        this.adding = adding;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        String key = (String) arg1;
        Map params = (Map) arg2;
        return StrategyBuilderKt.addLibraryNode(this.nodes, this.scale, this.selected, this.pan, this.adding, key, params);
    }
}
