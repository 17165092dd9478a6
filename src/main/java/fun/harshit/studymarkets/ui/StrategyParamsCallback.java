package fun.harshit.studymarkets.ui;

import L.j0;
import V.x_2;
import W1.e_2;

import java.util.Map;

/**
 * Two-argument callback forwarding to updateNodeParams. The first argument must be a String and
 * the second a Map, or the casts throw ClassCastException.
 */
public final class StrategyParamsCallback implements e_2 {
    public final x_2 strategy;
    public final float scale;
    public final j0 selectedState;
    public final j0 paramsState;
    public final j0 editState;

    /**
     * The first parameter is stored as selectedState. Constructor order differs from field order.
     */
    public StrategyParamsCallback(j0 stateRef, float scale, x_2 strategy, j0 paramsState, j0 editState) {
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
        return StrategyBuilderKt$StrategyBuilder$1$1.updateNodeParams(this.strategy, this.scale, this.selectedState, this.paramsState, this.editState, str, map);
    }
}
