package fun.harshit.studymarkets.ui;

import app.ui.Toaster;
import app.ui.SheetController;
import fun.harshit.studymarkets.MarketsStore;
import fun.harshit.studymarkets.data.Inst;
import fun.harshit.studymarkets.data.PDash;
import fun.harshit.studymarkets.data.PPanel;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * The four Object slots hold different types per variant. invoke casts them back, so a slot built
 * with the wrong type fails with ClassCastException only when invoked.
 */
public final class MarketsChartThunk implements Function0 {
    public final int index;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    // Selects which callback body runs.
    public final int variant;

    /**
     * Typed constructor that always fixes variant 0. The store goes into first and the string
     * into second.
     */
    public MarketsChartThunk(int index, MarketsStore store, String symbol, MutableIntState style, MutableIntState shift) {
        this.variant = 0;
        this.index = index;
        this.first = store;
        this.second = symbol;
        this.third = style;
        this.fourth = shift;
    }

    /**
     * Variant 1 expects List, Function1, SheetController and Inst in the four slots. Variant 2 and any other value
     * expects PDash, Toaster, PPanel and MutableState.
     */
    public MarketsChartThunk(Object first, Object second, Object third, Object fourth, int index, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                return MarketsKt.onSelectChart(index, (MarketsStore) this.first, (String) this.second, (MutableIntState) this.third, (MutableIntState) this.fourth);
            case 1:
                return MarketsKt.onApplyIndicator((List) this.first, (Function1) this.second, (SheetController) this.third, (Inst) this.fourth, index);
            default:
                return PlotUiKt.onOpenPanel((PDash) this.first, (Toaster) this.second, (PPanel) this.third, (MutableState) this.fourth, index);
        }
    }
}
