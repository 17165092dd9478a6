/*
 * Calls drawStats on the DrawScope it receives, passing a captured long colour and an enabled
 * flag.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import kotlin.jvm.functions.Function1;

public final class VizBStatsFunction implements Function1 {
    public final boolean enabled;
    public final long color;

    /**
     * The colour comes first here, but drawStats takes the enabled flag first.
     */
    public VizBStatsFunction(long color, boolean enabled) {
        this.enabled = enabled;
        this.color = color;
    }

    @Override
    public final Object invoke(Object scope) {
        // A scope that is not a DrawScope throws ClassCastException.
        return PlotVizShapesKt.drawStats(this.enabled, this.color, (DrawScope) scope);
    }
}
