package fun.harshit.studymarkets.ui;

import L.m_2;
import W1.e_2;
import X.q_2;

import java.util.List;

/**
 * Two-argument content callback. The first argument must be an m_2 and the second a non-null
 * Integer.
 */
public final class DsExtraPaperFn implements e_2 {
    // Selects which callback body runs.
    public final int variant;
    public final List items;
    public final List extraItems;
    public final int startIndex;
    public final int endIndex;
    public final q_2 modifier;
    public final float scale;
    /**
     * changed and defaults go unchanged to both content functions, in the same position.
     */
    public final int changed;
    public final int defaults;

    public DsExtraPaperFn(List items, List extraItems, int startIndex, int endIndex, q_2 modifier, float scale, int changed, int defaults, int variant) {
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
        int variant = this.variant;
        int changed = this.changed;
        int defaults = this.defaults;
        List items = this.items;
        switch (variant) {
            case 0:
                m_2 composer = (m_2) arg1;
                // A null second argument throws NullPointerException on unboxing.
                int intValue = ((Integer) arg2).intValue();
                return DsExtraPaperKt.paperListContent(items, this.extraItems, this.startIndex, this.endIndex, this.modifier, this.scale, changed, defaults, composer, intValue);
            // Any variant other than 0 renders paperRowsContent.
            default:
                m_2 composer2 = (m_2) arg1;
                int intValue2 = ((Integer) arg2).intValue();
                return DsExtraPaperKt.paperRowsContent(items, this.extraItems, this.startIndex, this.endIndex, this.modifier, this.scale, changed, defaults, composer2, intValue2);
        }
    }
}
