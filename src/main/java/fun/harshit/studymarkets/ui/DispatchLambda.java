package fun.harshit.studymarkets.ui;

import app.ui.Toaster;
import app.ui.SheetController;

import android.content.Context;
import android.view.View;

import fun.harshit.studymarkets.MarketsStore;
import fun.harshit.studymarkets.data.EconEvent;
import fun.harshit.studymarkets.data.PDash;
import fun.harshit.studymarkets.data.PDs;
import fun.harshit.studymarkets.data.PaperStrategy;

import java.util.List;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

/**
 * Wraps many callbacks in one type. Each constructor stores its arguments into the four fields in
 * its own order, and invoke casts those fields back by kind. A field in the wrong slot only fails,
 * with ClassCastException, when invoke runs.
 */
public final class DispatchLambda implements Function0 {

    // One class serves several callbacks; kind selects the one invoke runs.
    public final int kind;

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Kind 14 has no case of its own and runs the default branch. That branch reads second as
     * PaperStrategy and third as MutableIntState, so reload goes to third and open to fourth.
     */
    public DispatchLambda(Toaster toaster, final PaperStrategy strategy, final MutableState open,  MutableIntState reload) {
        this.kind = 14;
        this.first = toaster;
        this.second = strategy;
        this.fourth = open;
        this.third = reload;
    }

    /**
     * Kind 1 expects Saved in first and SnapshotStateList in second, the reverse of the argument order.
     */
    public DispatchLambda(SnapshotStateList list, final Saved saved, Toaster toaster, final MutableState open) {
        this.kind = 1;
        this.second = list;
        this.first = saved;
        this.third = toaster;
        this.fourth = open;
    }

    /**
     * The second argument is stored in fourth and the third in second. Callers must order their
     * values to match the case chosen by kind.
     */
    public DispatchLambda(final Object first, final Object fourth, final Object second, final Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.fourth = fourth;
        this.second = second;
        this.third = third;
    }

    /**
     * Stores the arguments in order. Only kinds whose case reads fourth as MutableState fit this
     * constructor.
     */
    public DispatchLambda(final Object first, final Object second, final Object third, final MutableState fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Case 12 reads the View from third and the two MutableState values from fourth and second, so they
     * are placed crosswise.
     */
    public DispatchLambda(final CoroutineScope scope, final MutableState busy, final View view, final MutableState message) {
        this.kind = 12;
        this.first = scope;
        this.fourth = busy;
        this.third = view;
        this.second = message;
    }

    /**
     * Case 7 reads the Function0 from third, so onDismiss goes there and not to second.
     */
    public DispatchLambda(final Function1 onImport, final Function0 onDismiss, final MutableState text, final MutableState error) {
        this.kind = 7;
        this.first = onImport;
        this.third = onDismiss;
        this.fourth = text;
        this.second = error;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 through 13 falls to the default branch and is handled as kind 14.
        switch (kind) {
            default: {
                return StrategiesUiKt.handlePaperStrategy((Toaster)first, (PaperStrategy)second, (MutableState)fourth, (MutableIntState)third);
            }
            case 13: {
                return PlotUiKt.pickDash((MutableState)fourth, (MutableState)second, (MutableState)third, (PDash)first);
            }
            case 12: {
                return MarketsKitKt.saveChartImage((CoroutineScope)first, (MutableState)fourth, (View)third, (MutableState)second);
            }
            case 11: {
                return StrategyBuilderKt.setParamOption((SnapshotStateList)first, (GNode)fourth, (PDef)second, (String)third);
            }
            case 10: {
                return PlotUiKt.useSource((Function1)first, (List)fourth, (SheetController)second, (PDs)third);
            }
            case 9: {
                return PlotUiKt.deleteDash((Context)first, (Toaster)second, (PDash)third, (MutableState)fourth);
            }
            case 8: {
                return PlotUiKt.copyDashJson((Context)first, (Toaster)fourth, (PDash)second, (List)third);
            }
            case 7: {
                return PlotUiKt.importJson((Function1)first, (Function0)third, (MutableState)fourth, (MutableState)second);
            }
            case 6: {
                return PlotUiKt.detectFormat((Function1)first, (String)second, (Function1)third, (MutableState)fourth);
            }
            case 5: {
                return MarketsKt.resetView((MarketsStore)first, (String)fourth, (MutableIntState)second, (MutableIntState)third);
            }
            case 4: {
                return MarketsKt.pickChartInterval((MarketsStore)second, (String)first, (MutableState)fourth, (String)third);
            }
            case 3: {
                return MarketBoardsKt.openMarketChart((String)first, (MarketsStore)second, (Function1)third, (MutableState)fourth);
            }
            case 2: {
                return MarketBoardsKt.toggleReminder((EconEvent)first, (Context)second, (Toaster)third, (MutableState)fourth);
            }
            case 1: {
                return BacktestUiKt.removeSaved((SnapshotStateList)second, (Saved)first, (Toaster)third, (MutableState)fourth);
            }
            case 0: {
                return BacktestUiKt.loadSavedIntoSetup((Saved)first, (MutableState)fourth, (MutableState)second, (MutableState)third);
            }
        }
    }
}
