/*
 * Zero-argument callback that forwards three captured values to one of sixteen handlers, chosen by
 * kind. The three constructors differ in how their parameters map onto first, second and third.
 * invoke casts each field to the type its branch needs. A wrong pairing of kind and field types
 * throws ClassCastException only when invoke runs.
 */
package fun.harshit.studymarkets.ui;

import app.ui.Toaster;
import app.ui.SheetController;

import android.content.Context;

import fun.harshit.studymarkets.data.Holding;
import fun.harshit.studymarkets.data.PDs;
import fun.harshit.studymarkets.data.PaperStrategy;
import fun.harshit.studymarkets.data.PaperTrade;
import fun.harshit.studymarkets.data.SrvInd;

import java.util.List;

import kotlinx.serialization.json.JsonElement;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SwitchCallable implements Function0 {
    // Selects which lambda body invoke() runs; first, second and third hold its captured values.
    public final int kind;
    /**
     * Most branches cast this to MutableState, but kinds 2, 5 and 6 expect a JsonElement, a
     * Function1 and a Toaster here instead.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Always kind 8 (confirm), so the fields arrive already in the types that branch casts to.
     */
    public SwitchCallable(MutableState first, SoftwareKeyboardController second, Toaster third) {
        this.kind = 8;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Takes second and third before first, which must be a MutableState. kind comes from the
     * caller and is not validated.
     */
    public SwitchCallable(Object second, Object third, MutableState first, int kind) {
        this.kind = kind;
        this.second = second;
        this.third = third;
        this.first = first;
    }

    /**
     * The choice between this overload and the one above hinges on the third argument's static
     * type. If that argument is declared a MutableState, the constructor above runs and stores it
     * in first. Otherwise this one runs, storing the second argument in first and the third in
     * third.
     */
    public SwitchCallable(Object second, Object first, Object third, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 14 have their own cases, and 15 or any other value reaches onTradeClick.
        switch (this.kind) {
            case 0:
                return BacktestUiKt.updateList((SnapshotStateList) this.second, (MutableState) this.first, (MutableState) this.third);
            case 1:
                return MarketAlertsKt.chooseIndicator((Function2) this.second, (SrvInd) this.third, (MutableState) this.first);
            case 2:
                return MarketAlertsKt.submitAlert((CoroutineScope) this.second, (JsonElement) this.first, (MutableIntState) this.third);
            case 3:
                return MarketBoardsKt.removeHolding((Holding) this.second, (Toaster) this.third, (MutableState) this.first);
            case 4:
                return MarketBoardsKt.removeWatchlistItem((Pair) this.second, (Toaster) this.third, (MutableState) this.first);
            case 5:
                return MarketsKt.applyIndicators((List) this.second, (Function1) this.first, (SheetController) this.third);
            case 6:
                return PlotUiKt.copyPreview((Context) this.second, (Toaster) this.first, (String) this.third);
            case 7:
                return PlotUiKt.testSource((CoroutineScope) this.second, (PDs) this.third, (MutableState) this.first);
            case 8:
                return StrategiesUiKt.confirm((MutableState) this.first, (SoftwareKeyboardController) this.second, (Toaster) this.third);
            case 9:
                return StrategiesUiKt.copyAsNew((MutableState) this.first, (MutableState) this.third, (PaperStrategy) this.second);
            case 10:
                return StrategiesUiKt.selectSymbol((MutableState) this.first, (MutableIntState) this.third, (String) this.second);
            case 11:
                return StrategyBuilderKt.onSelect((MutableState) this.first, (MutableState) this.third, (String) this.second);
            case 12:
                // second goes to confirm uncast, so any object, including null, reaches it.
                return DsConfirmKt.confirm(this.second, (MutableState) this.first, (MutableState) this.third);
            case 13:
                return MarketAlertsKt.onDismiss((Function0) this.second, (MutableState) this.first, (MutableState) this.third);
            case 14:
                return MarketBoardsKt.onSymbolAction((String) this.second, (Function2) this.third, (MutableState) this.first);
            default:
                return StrategiesUiKt.onTradeClick((PaperTrade) this.second, (Function0) this.third, (MutableState) this.first);
        }
    }
}
