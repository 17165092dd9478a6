package fun.harshit.studymarkets.insights;

import java.util.List;
import java.util.Map;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function1;

/** One-argument callback over three captured values, forwarding to the lambda body selected by {@code kind}. */
public final class InsightsTechnicalCardCallback implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * kind supplies kind. The three values are stored in order as first, second and third,
     * and invoke casts them differently for each kind.
     */
    public InsightsTechnicalCardCallback(Object first,
                                         Object second,
                                         Object third,
                                         int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Always kind 3, the default. selected goes into first, so assetListItems receives the
     * fields as second, third, first.
     */
    public InsightsTechnicalCardCallback(List rows,
                                         Function1 onPick,
                                         String selected) {
        this.kind = 3;
        this.second = rows;
        this.third = onPick;
        this.first = selected;
    }

    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0:
                {
                    SemanticsPropertyReceiver scope = (SemanticsPropertyReceiver) p;
                    return InsightsEventsKt.describeBeatMiss(
                        (String) first, (Double) second, (Double) third, scope);
                }
            case 1:
                {
                    // Kind 1 receives a DrawScope draw scope, not the SemanticsPropertyReceiver scope used by kinds 0
                    // and 2.
                    DrawScope drawScope = (DrawScope) p;
                    return InsightsMonthKt.drawSegments(
                        (List) first,
                        (List) second,
                        (Map) third,
                        drawScope);
                }
            case 2:
                {
                    SemanticsPropertyReceiver scope = (SemanticsPropertyReceiver) p;
                    return InsightsTechnicalKt.describeReadout(
                        (Candle) first,
                        (ChartData) second,
                        (List) third,
                        scope);
                }
            default:
                {
                    LazyListScope listScope = (LazyListScope) p;
                    return InsightsTechnicalKt.assetListItems(
                        (List) second, (Function1) third, (String) first, listScope);
                }
        }
    }
}
