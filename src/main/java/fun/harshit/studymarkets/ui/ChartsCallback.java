package fun.harshit.studymarkets.ui;

import C0.A_2;
import L.j0;
import W1.c_2;
import fun.harshit.studymarkets.data.PaperPlot;
import geometry.f_2;

import java.util.List;

/**
 * The runtime type of str depends on type: j0 for 0, List for 1, PaperPlot otherwise. index is
 * forwarded in all three branches.
 */
public final class ChartsCallback implements c_2 {
    public final int index;
    public final Object str;
    // Selects which callback body runs.
    public final int type;

    public ChartsCallback(Object str, int index, int type) {
        this.type = type;
        this.str = str;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.type) {
            case 0: {
                // Here the argument must be a String; the other branches expect an f_2 or an A_2.
                return MarketsKt$IndicatorManager$2$1.onIndicatorParamInput((j0) this.str, this.index, (String) arg);
            }
            case 1: {
                f_2 drawScope = (f_2) arg;
                return ChartsKt.drawChartSeries((List) this.str, this.index, drawScope);
            }
            default: {
                A_2 colorSpec = (A_2) arg;
                return DsExtraPaperKt.configurePaperPlot((PaperPlot) this.str, this.index, colorSpec);
            }
        }
    }
}
