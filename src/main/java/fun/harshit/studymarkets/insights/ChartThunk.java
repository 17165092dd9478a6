package fun.harshit.studymarkets.insights;

import functions.ClockSource;
import runtime.ValueHolder;

public final class ChartThunk implements ClockSource {
    // Selects which chart check invoke() forwards to.
    public final int variant;
    public final int symbolKey$inlined;
    public final ValueHolder timeframe$inlined;
    public final ValueHolder index;

    /**
     * The selector comes last in the parameter list but is stored first, so swapping the two ints
     * silently picks another check.
     */
    public ChartThunk(int i, ValueHolder valueHolder, ValueHolder valueHolder2, int i2) {
        this.variant = i2;
        this.symbolKey$inlined = i;
        this.timeframe$inlined = valueHolder;
        this.index = valueHolder2;
    }

    @Override // functions.ClockSource
    public final Object invoke() {
        int i = this.variant;
        int i2 = this.symbolKey$inlined;
        ValueHolder valueHolder = this.index;
        ValueHolder valueHolder2 = this.timeframe$inlined;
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
