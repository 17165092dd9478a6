package fun.harshit.studymarkets.ui;

import java.util.List;

/** Draw callback for ring charts; {@code caseIndex} picks the drawing lambda. */
public final class RingRouter implements W1.c_2 {
    public final int caseIndex;
    public final List items;
    public final double ratio;
    public final L.m1_2 scale;

    public RingRouter(List items, double ratio, L.m1_2 scale, int caseIndex) {
        this.caseIndex = caseIndex;
        this.items = items;
        this.ratio = ratio;
        this.scale = scale;
    }

    @Override
    public final Object invoke(Object source) {
        // Both cases draw with the same list, ratio and scale. Any caseIndex other than 0 uses the
        // PlotUiKt version.
        int caseIndex = this.caseIndex;
        g0.f_2 scope = (g0.f_2) source;
        switch (caseIndex) {
            case 0:
                return PlotVizBKt$vizBRing$2.drawRing(items, ratio, scale, scope);
            default:
                return PlotUiKt.drawRing(items, ratio, scale, scope);
        }
    }
}
