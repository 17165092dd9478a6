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
    public final int indexValue;
    public final Object scopeRef;
    public final Object stateHandle;
    public final Object chartPanel;
    public final Object store;
    // Selects which callback body runs.
    public final int variant;

    /**
     * Typed constructor that always fixes variant 0. The store goes into scopeRef and the string
     * into stateHandle.
     */
    public MarketsChartThunk(int indexValue, MarketsStore marketsStore, String str, MutableIntState panelHandle, MutableIntState storeHandle) {
        this.variant = 0;
        this.indexValue = indexValue;
        this.scopeRef = marketsStore;
        this.stateHandle = str;
        this.chartPanel = panelHandle;
        this.store = storeHandle;
    }

    /**
     * Variant 1 expects List, Function1, SheetController and Inst in the four slots. Variant 2 and any other value
     * expects PDash, Toaster, PPanel and MutableState.
     */
    public MarketsChartThunk(Object scopeRef, Object stateHandle, Object chartPanel, Object store, int indexValue, int variant) {
        this.variant = variant;
        this.scopeRef = scopeRef;
        this.stateHandle = stateHandle;
        this.chartPanel = chartPanel;
        this.store = store;
        this.indexValue = indexValue;
    }

    @Override
    public final Object invoke() {
        int variant = this.variant;
        int index = this.indexValue;
        switch (variant) {
            case 0:
                return MarketsKt.onSelectChart(index, (MarketsStore) this.scopeRef, (String) this.stateHandle, (MutableIntState) this.chartPanel, (MutableIntState) this.store);
            case 1:
                return MarketsKt.onApplyIndicator((List) this.scopeRef, (Function1) this.stateHandle, (SheetController) this.chartPanel, (Inst) this.store, index);
            default:
                return PlotUiKt.onOpenPanel((PDash) this.scopeRef, (Toaster) this.stateHandle, (PPanel) this.chartPanel, (MutableState) this.store, index);
        }
    }
}
