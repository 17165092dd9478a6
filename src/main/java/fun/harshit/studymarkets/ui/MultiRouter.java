/*
 * Packs three captured values and a case number into one Kotlin one-argument function, so many
 * unrelated callbacks share a single class. Each call casts the stored values and the incoming
 * argument to the types its case expects, forwards them to one handler, and returns that handler's
 * result. The argument varies by case: a DrawScope, Boolean, Float, String or PPanel.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

import fun.harshit.studymarkets.MarketsStore;
import fun.harshit.studymarkets.data.PDash;
import fun.harshit.studymarkets.data.PPanel;

import kotlinx.serialization.json.JsonElement;

/** One-argument callback carrying three captured values; {@code caseIndex} picks the lambda that runs. */
public final class MultiRouter implements Function1 {
    public final int caseIndex;
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Shortcut constructor that fixes caseIndex at 8. It stores editing in third and target in
     * second, and case 8 passes third before second, so editPanel receives dash, editing, target
     * in that order.
     */
    public MultiRouter(PDash dash, MutableState editing, MutableState target) {
        caseIndex = 8;
        this.first = dash;
        this.third = editing;
        this.second = target;
    }

    /**
     * The general form stores arguments under their own names, with caseIndex last. Each case
     * casts first, second and third to its own types, so they must match the case that is
     * chosen.
     */
    public MultiRouter(Object first, Object second, Object third, int caseIndex) {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object source) {
        // A stored value of the wrong type for the chosen case throws ClassCastException only when
        // the callback runs, not when the object is built.
        switch (caseIndex) {
            case 0:
                {
                    DrawScope drawScope = (DrawScope) source;
                    return BacktestUiKt.drawEquity((BtResult) first, (TextMeasurer) this.second, (MutableState) this.third, drawScope);
                }
            case 1:
                // Unboxing source means a null argument throws NullPointerException here, and
                // likewise in the other Boolean and Float cases.
                return MarketAlertsKt.setEnabled((CoroutineScope) first, (JsonElement) this.second, (MutableIntState) third, ((Boolean) source).booleanValue());
            case 2:
                return MarketsKt.setZoom((MarketsStore) first, (String) this.second, (MutableIntState) third, ((Float) source).floatValue());
            case 3:
                // Cases 3 and 4 both take a PDash and a MarketsStore; they differ in the incoming
                // argument, a Boolean here and a String in case 4.
                return PlotUiKt.setPinned((PDash) first, (MarketsStore) this.second, (MutableIntState) third, ((Boolean) source).booleanValue());
            case 4:
                {
                    String text = (String) source;
                    return PlotUiKt.renameDash((PDash) first, (MarketsStore) this.second, (MutableState) this.third, text);
                }
            case 5:
                {
                    String text = (String) source;
                    return StrategiesUiKt.selectRange((Function1) first, (String) this.second, (MutableState) this.third, text);
                }
            case 6:
                {
                    String text = (String) source;
                    // Cases 6 and 7 both read the node list from first and a GNode from second,
                    // but case 6 passes third as a String while case 7 passes it as a PDef.
                    return StrategyBuilderKt.setParam((SnapshotStateList) first, (GNode) this.second, (String) this.third, text);
                }
            case 7:
                {
                    SnapshotStateList nodes = (SnapshotStateList) first;
                    String text = (String) source;
                    return StrategyBuilderKt.setParamValue(nodes, (GNode) this.second, (PDef) this.third, text);
                }
            case 8:
                {
                    PPanel panel = (PPanel) source;
                    return PlotUiKt.editPanel((PDash) first, (MutableState) this.third, (MutableState) this.second, panel);
                }
            // Any caseIndex above 8 or below 0 lands here and expects a Float plus three MutableFloatState
            // values.
            default:
                {
                    float factor = ((Float) source).floatValue();
                    return PlotUiKt.zoomWindow((MutableFloatState) first, (MutableFloatState) this.second, (MutableFloatState) this.third, factor);
                }
        }
    }
}
