package fun.harshit.studymarkets.ui;

import java.util.List;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import kotlin.jvm.functions.Function1;

/** One-argument callback over a captured list; {@code caseIndex} picks the lambda that runs. */
public final class ListRouter implements Function1 {
    public final List items;
    public final int caseIndex;

    public ListRouter(int caseIndex, List items) {
        this.caseIndex = caseIndex;
        this.items = items;
    }

    @Override
    public final Object invoke(Object source) {
        // Case 0 takes a String. The other cases take a DrawScope draw scope, and all cases share the
        // same captured list.
        switch (caseIndex) {
            case 0:
                return PlotUiKt.toggleSeries(items, (String) source);
            case 1:
                return ChartsKt.drawCandles(items, (DrawScope) source);
            default:
                return PlotVizAxesKt.drawSeries(items, (DrawScope) source);
        }
    }
}
