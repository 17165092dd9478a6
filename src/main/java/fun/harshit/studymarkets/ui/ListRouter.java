package fun.harshit.studymarkets.ui;

import java.util.List;

/** One-argument callback over a captured list; {@code caseIndex} picks the lambda that runs. */
public final class ListRouter implements W1.c_2 {
    public final List items;
    public final int caseIndex;

    public ListRouter(int caseIndex, List items) {
        this.caseIndex = caseIndex;
        this.items = items;
    }

    @Override
    public final Object invoke(Object source) {
        // Case 0 takes a String. The other cases take a g0.f_2 draw scope, and all cases share the
        // same captured list.
        switch (caseIndex) {
            case 0:
                return PlotUiKt$PanelEditor$1.toggleSeries(items, (String) source);
            case 1:
                return ChartsKt.drawCandles(items, (g0.f_2) source);
            default:
                return PlotVizAKt.drawSeries(items, (g0.f_2) source);
        }
    }
}
