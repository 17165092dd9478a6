package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

import fun.harshit.studymarkets.ui.StrategiesUiKt;

/** Composable content lambda (composer, changed flags) forwarding to the composable selected by {@code kind}. */
public final class InsightsStrategyCallback implements Function2 {
    public final int kind;
    public final int emphasis;
    public final long color;
    public final String text;

    /**
     * kind supplies kind, so this constructor can select any body, and emphasis is stored
     * in emphasis.
     */
    public InsightsStrategyCallback(int emphasis,
                                    int kind,
                                    long color,
                                    String text) {
        this.kind = kind;
        this.color = color;
        this.text = text;
        this.emphasis = emphasis;
    }

    /**
     * Always kind 2, which reaches coloredTile, as does any kind other than 0 and 1.
     */
    public InsightsStrategyCallback(int emphasis, String text, long color) {
        this.kind = 2;
        this.text = text;
        this.color = color;
        this.emphasis = emphasis;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int flags = ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                // Every body takes color and text before emphasis, which is the reverse of the
                // constructors' order.
                return InsightsEventsKt.invokeLegendDot(
                        color, text, emphasis, composer, flags);
            case 1:
                return StrategiesUiKt.coloredLabel(color, text, emphasis, composer, flags);
            default:
                return StrategiesUiKt.coloredTile(color, text, emphasis, composer, flags);
        }
    }
}
