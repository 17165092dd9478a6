package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

import fun.harshit.studymarkets.ui.ChartsKt;

import java.util.List;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsChartCallback implements Function2 {
    public final int kind;
    public final int offset;
    public final int windowSize;
    public final long timestamp;
    public final Object extra;
    public final Object subject;

    /**
     * This constructor is always kind 0. windowSize is stored in timestamp, interval in windowSize
     * and legend in offset, and invoke passes the fields in that order.
     */
    public InsightsChartCallback(EventItem e,
                                 long windowSize,
                                 Modifier blocks,
                                 int interval,
                                 int legend) {
        this.kind = 0;
        subject = e;
        timestamp = windowSize;
        extra = blocks;
        this.windowSize = interval;
        offset = legend;
    }

    /**
     * This constructor is always kind 1. blocks is stored in timestamp and tipPct in extra, and
     * extra is cast back to Double for barChart.
     */
    public InsightsChartCallback(List params,
                                 Double tipPct,
                                 long blocks,
                                 int interval,
                                 int legend) {
        this.kind = 1;
        this.subject = params;
        this.extra = tipPct;
        this.timestamp = blocks;
        this.windowSize = interval;
        this.offset = legend;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changed = ((Integer) p2).intValue();
        // In both bodies the composer and changed flags come last, after the captured values.
        switch (kind) {
            case 0:
                return InsightsEventsKt.invokeFigureRow(
                        (EventItem) subject, timestamp, (Modifier) extra, windowSize, offset, composer, changed);
            default:
                return ChartsKt.barChart((List) subject, (Double) extra, timestamp, windowSize, offset, composer, changed);
        }
    }
}
