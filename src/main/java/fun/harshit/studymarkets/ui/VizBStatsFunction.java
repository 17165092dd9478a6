package fun.harshit.studymarkets.ui;

public final class VizBStatsFunction implements W1.c_2 {
    public final boolean enabled;
    public final long color;

    /**
     * The parameter order is color then enabled, but drawStats takes enabled first.
     */
    public VizBStatsFunction(long color, boolean enabled) {
        this.enabled = enabled;
        this.color = color;
    }

    @Override
    public final Object invoke(Object scope) {
        // A scope that is not a g0.f_2 throws ClassCastException.
        return PlotVizBKt$vizBStats$2.drawStats(this.enabled, this.color, (g0.f_2) scope);
    }
}
