package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

import fun.harshit.studymarkets.ui.ChartsKt;

import java.util.List;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsChartCallback implements Function2 {
    public final int kind;
    public final int defaults;
    public final int changed;
    public final long timestamp;
    public final Object extra;
    public final Object subject;

    /**
     * This constructor is always kind 0. nowMs is stored in timestamp, changed in changed
     * and defaults in defaults, and invoke passes the fields in that order.
     */
    public InsightsChartCallback(EventItem event,
                                 long nowMs,
                                 Modifier modifier,
                                 int changed,
                                 int defaults) {
        this.kind = 0;
        subject = event;
        timestamp = nowMs;
        extra = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * This constructor is always kind 1. color is stored in timestamp and ref in extra, and
     * extra is cast back to Double for barChart.
     */
    public InsightsChartCallback(List values,
                                 Double ref,
                                 long color,
                                 int height,
                                 int selected) {
        this.kind = 1;
        this.subject = values;
        this.extra = ref;
        this.timestamp = color;
        this.changed = height;
        this.defaults = selected;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int flags = ((Integer) p2).intValue();
        // In both bodies the composer and changed flags come last, after the captured values.
        switch (kind) {
            case 0:
                return InsightsEventsKt.invokeFigureRow(
                        (EventItem) subject, timestamp, (Modifier) extra, changed, defaults, composer, flags);
            default:
                return ChartsKt.barChart((List) subject, (Double) extra, timestamp, changed, defaults, composer, flags);
        }
    }
}
