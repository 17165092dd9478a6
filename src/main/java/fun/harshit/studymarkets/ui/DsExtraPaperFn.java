/*
 * Composable content callback that picks DsExtraPaperKt.paperListContent for variant 0 and
 * paperRowsContent for any other variant. Each call passes eight captured values, followed by the
 * Composer and the unboxed Integer supplied to invoke. Both targets receive identical arguments,
 * so the variant alone decides which one renders.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

import java.util.List;

/**
 * Two-argument content callback. The first argument must be a Composer and the second a non-null
 * Integer.
 */
public final class DsExtraPaperFn implements Function2 {
    // Selects which callback body runs.
    public final int variant;
    public final List items;
    public final List extraItems;
    public final int startIndex;
    public final int endIndex;
    public final Modifier modifier;
    public final float scale;
    /**
     * changed and defaults are captured once and passed ahead of the Composer. They are separate
     * from the Integer supplied on each invoke.
     */
    public final int changed;
    public final int defaults;

    public DsExtraPaperFn(List items, List extraItems, int startIndex, int endIndex, Modifier modifier, float scale, int changed, int defaults, int variant) {
        this.variant = variant;
        this.items = items;
        this.extraItems = extraItems;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.modifier = modifier;
        this.scale = scale;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (variant) {
            case 0:
                Composer composer = (Composer) arg1;
                int intValue = ((Integer) arg2).intValue();
                return DsExtraPaperKt.paperListContent(items, this.extraItems, this.startIndex, this.endIndex, this.modifier, this.scale, changed, defaults, composer, intValue);
            // Every non-zero variant, including negative values, reaches paperRowsContent.
            default:
                Composer composer2 = (Composer) arg1;
                int intValue2 = ((Integer) arg2).intValue();
                return DsExtraPaperKt.paperRowsContent(items, this.extraItems, this.startIndex, this.endIndex, this.modifier, this.scale, changed, defaults, composer2, intValue2);
        }
    }
}
