package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;
import fun.harshit.studymarkets.data.PaperPlot;

/**
 * Variant 0 renders the plot content and any other value the legend. Both receive identical
 * arguments.
 */
public final class DsExtraPaperPlotCallback implements Function2 {
    public final PaperPlot plot;

    // Selects which callback body runs.
    public final int variant;
    public final long seriesTime;
    public final Modifier scheme;
    public final float scale;
    public final int padding;
    public final int indexPadding;

    public DsExtraPaperPlotCallback(PaperPlot paperPlot, long seriesTime, Modifier scheme, float scale, int padding, int indexPadding, int variant) {
        this.variant = variant;
        this.plot = paperPlot;
        this.seriesTime = seriesTime;
        this.scheme = scheme;
        this.scale = scale;
        this.padding = padding;
        this.indexPadding = indexPadding;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        // padding goes first and indexPadding second in both calls; swapping these locals would
        // swap them everywhere.
        int top = this.padding;
        int bottom = this.indexPadding;
        PaperPlot ch = this.plot;
        int depth = this.variant;
        switch (depth) {
            case 0:
                Composer composer = (Composer) arg1;
                // Auto-unboxing: null throws NullPointerException and a non-Integer throws
                // ClassCastException.
                int num = (Integer) arg2;
                return DsExtraPaperKt.paperPlotContent(ch, this.seriesTime, this.scheme, this.scale, top, bottom, composer, num);
            default:
                Composer composer1 = (Composer) arg1;
                int num1 = (Integer) arg2;
                return DsExtraPaperKt.paperPlotLegend(ch, this.seriesTime, this.scheme, this.scale, top, bottom, composer1, num1);
        }
    }
}
