/*
 * Zero-argument callback that applies movePanel for kind 0, or removePanel for any other kind, to
 * a captured dash, index and MutableState.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PDash;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class PlotPanelCallable implements Function0 {
    public final int kind;
    public final int index;
    public final PDash dash;
    public final MutableState state;

    /**
     * The parameter order differs from the handlers', which take index first, then dash, then
     * state.
     */
    public PlotPanelCallable(PDash dash, MutableState state, int index, int kind) {
        this.kind = kind;
        this.index = index;
        this.dash = dash;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return PlotUiKt.movePanel(index, dash, state);
            default:
                return PlotUiKt.removePanel(index, dash, state);
        }
    }
}
