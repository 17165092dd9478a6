package fun.harshit.studymarkets.ui;

import L.m_2;
import W1.e_2;
import X.q_2;
import fun.harshit.studymarkets.data.PaperPlot;

/**
 * Variant 0 renders the plot content and any other value the legend. Both receive identical
 * arguments.
 */
public final class DsExtraPaperPlotCallback implements e_2 {
    public final PaperPlot plot;

    // Selects which callback body runs.
    public final int variant;
    public final long seriesTime;
    public final q_2 scheme;
    public final float scale;
    public final int padding;
    public final int indexPadding;

    public DsExtraPaperPlotCallback(PaperPlot paperPlot, long seriesTime, q_2 scheme, float scale, int padding, int indexPadding, int variant) {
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
                m_2 composer = (m_2) arg1;
                // Auto-unboxing: null throws NullPointerException and a non-Integer throws
                // ClassCastException.
                int num = (Integer) arg2;
                return DsExtraPaperKt.paperPlotContent(ch, this.seriesTime, this.scheme, this.scale, top, bottom, composer, num);
            default:
                m_2 composer1 = (m_2) arg1;
                int num1 = (Integer) arg2;
                return DsExtraPaperKt.paperPlotLegend(ch, this.seriesTime, this.scheme, this.scale, top, bottom, composer1, num1);
        }
    }
}
