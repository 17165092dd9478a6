/*
 * Two-argument content callback over a PaperPlot, a time, a Modifier, a scale and a from/to pair.
 * invoke casts its arguments to Composer and Integer and forwards everything to
 * DsExtraPaperKt.paperPlotContent for variant 0, or to paperPlotLegend for any other variant.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;
import fun.harshit.studymarkets.data.PaperPlot;

public final class DsExtraPaperPlotCallback implements Function2 {
    public final PaperPlot plot;

    // Selects which callback body runs.
    public final int variant;
    public final long time;
    public final Modifier modifier;
    public final float scale;
    public final int from;
    public final int to;

    public DsExtraPaperPlotCallback(PaperPlot plot, long time, Modifier modifier, float scale, int from, int to, int variant) {
        this.variant = variant;
        this.plot = plot;
        this.time = time;
        this.modifier = modifier;
        this.scale = scale;
        this.from = from;
        this.to = to;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (variant) {
            case 0:
                Composer composer = (Composer) arg1;
                // Auto-unboxing means a null second argument throws NullPointerException, and a
                // non-Integer throws ClassCastException.
                int num = (Integer) arg2;
                return DsExtraPaperKt.paperPlotContent(plot, this.time, this.modifier, this.scale, from, to, composer, num);
            // Both branches pass the same captured values in the same order, so the variant
            // changes only which function is called.
            default:
                Composer composer1 = (Composer) arg1;
                int num1 = (Integer) arg2;
                return DsExtraPaperKt.paperPlotLegend(plot, this.time, this.modifier, this.scale, from, to, composer1, num1);
        }
    }
}
