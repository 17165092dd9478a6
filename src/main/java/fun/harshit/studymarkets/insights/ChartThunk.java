package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function0;

public final class ChartThunk implements Function0 {
    // Selects which chart check invoke() forwards to.
    public final int variant;
    public final int symbolKey$inlined;
    public final State timeframe$inlined;
    public final State index;

    /**
     * The selector comes last in the parameter list but is stored first, so swapping the two ints
     * silently picks another check.
     */
    public ChartThunk(int i, State valueHolder, State valueHolder2, int i2) {
        this.variant = i2;
        this.symbolKey$inlined = i;
        this.timeframe$inlined = valueHolder;
        this.index = valueHolder2;
    }

    @Override // Function0
    public final Object invoke() {
        int i = this.variant;
        int i2 = this.symbolKey$inlined;
        State valueHolder = this.index;
        State valueHolder2 = this.timeframe$inlined;
        // 0 pans right, 1 zooms in and 2 zooms out. Every other value, negative included, pans
        // left.
        switch (i) {
            case 0:
                return InsightsChartKt.canPanRight(i2, valueHolder2, valueHolder);
            case 1:
                return InsightsChartKt.canZoomIn(i2, valueHolder2, valueHolder);
            case 2:
                return InsightsChartKt.canZoomOut(i2, valueHolder2, valueHolder);
            default:
                return InsightsChartKt.canPanLeft(i2, valueHolder2, valueHolder);
        }
    }
}
