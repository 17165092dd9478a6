/*
 * No-argument action that hands one captured index, the indicator list, a selection int state and
 * two mutable states to MarketsKt.onMoveIndicator when variant is 0. Any other variant sends the
 * same arguments to onRemoveIndicator.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class MarketsIndicatorThunk implements Function0 {
    // Selects which callback body runs.
    public final int variant;
    public final int index;
    public final List indicators;
    public final MutableIntState selected;
    public final MutableState editing;
    public final MutableState edit;

    /**
     * No value is checked at construction. index is stored without a range check and is passed
     * through exactly as given.
     */
    public MarketsIndicatorThunk(int index, List indicators, MutableIntState selected, MutableState editing, MutableState edit, int variant) {
        this.variant = variant;
        this.index = index;
        this.indicators = indicators;
        this.selected = selected;
        this.editing = editing;
        this.edit = edit;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                return MarketsKt.onMoveIndicator(index, indicators, selected, editing, edit);
            default:
                return MarketsKt.onRemoveIndicator(index, indicators, selected, editing, edit);
        }
    }
}
