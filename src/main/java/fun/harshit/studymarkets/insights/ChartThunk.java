package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function0;

public final class ChartThunk implements Function0 {
    // Selects which chart action invoke() forwards to.
    public final int variant;
    public final int total;
    public final State onWinNow;
    public final State winNow;

    /**
     * The selector comes last in the parameter list but is stored first, so swapping the two ints
     * silently picks another action.
     */
    public ChartThunk(int total, State onWinNow, State winNow, int variant) {
        this.variant = variant;
        this.total = total;
        this.onWinNow = onWinNow;
        this.winNow = winNow;
    }

    @Override // Function0
    public final Object invoke() {
        // 0 pans right, 1 zooms in and 2 zooms out. Every other value, negative included, pans
        // left.
        switch (variant) {
            case 0:
                return InsightsChartKt.panRight(total, onWinNow, winNow);
            case 1:
                return InsightsChartKt.zoomIn(total, onWinNow, winNow);
            case 2:
                return InsightsChartKt.zoomOut(total, onWinNow, winNow);
            default:
                return InsightsChartKt.panLeft(total, onWinNow, winNow);
        }
    }
}
