/*
 * Composable content callback that captures a value list, a PPanel, a scale and a changed mask. It
 * forwards them, with the invoked Composer and the unboxed Integer, to
 * PlotVizAxesKt.panelRowsContent for variant 0 or to panelHeaderContent for any other variant.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import fun.harshit.studymarkets.data.PPanel;

import java.util.List;

public final class PlotVizPanelCallback implements Function2 {
    // Selects which callback body runs.
    public final int variant;
    public final List values;
    public final PPanel panel;
    public final float scale;
    public final int changed;

    public PlotVizPanelCallback(List values, PPanel panel, float scale, int changed, int variant) {
        this.variant = variant;
        this.values = values;
        this.panel = panel;
        this.scale = scale;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (variant) {
            case 0:
                Composer composer = (Composer) arg1;
                // A null or non-Integer second argument fails here, with NullPointerException or
                // ClassCastException respectively.
                int intValue = ((Integer) arg2).intValue();
                return PlotVizAxesKt.panelRowsContent(values, this.panel, this.scale, changed, composer, intValue);
            default:
                Composer composer2 = (Composer) arg1;
                int intValue2 = ((Integer) arg2).intValue();
                return PlotVizAxesKt.panelHeaderContent(values, this.panel, this.scale, changed, composer2, intValue2);
        }
    }
}
