/*
 * Re-runs one of four composables as a Kotlin two-argument function of a composer and an Integer.
 * Three captured values and an int are stored at construction. Each case casts them to its own
 * types and passes them, followed by the composer and the unboxed Integer. The int field is passed
 * to every composable in the fourth slot, under a different local name per case.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PerpRow;

import java.util.List;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Composer callback with three captured values; {@code caseIndex} picks the composable to re-run. */
public final class QuadRouter implements Function2 {
    public final int caseIndex;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int index;

    public QuadRouter(Object first, Object second, Object third, int index, int caseIndex) {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
        this.third = third;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {
        // Any caseIndex other than 0, 1 or 2 falls through to picker, which needs a List, a String
        // and a Function1 in first, second and third.
        switch (caseIndex) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    int intValue = ((Integer) flagsArg).intValue();
                    PerpRow row = (PerpRow) first;
                    Modifier modifier = (Modifier) second;
                    Function1 onOpen = (Function1) third;
                    int flags = index;
                    return MarketBoardsKt.perpRow(row, modifier, onOpen, flags, composer, intValue);
                }
            case 1:
                {
                    Composer composer = (Composer) composerArg;
                    int intValue = ((Integer) flagsArg).intValue();
                    String last = (String) first;
                    String change = (String) second;
                    String volume = (String) third;
                    // index is named tone here; case 0 and the default name it flags, and case 2
                    // names it changed.
                    int tone = index;
                    return MarketsKt.statsRow(last, change, volume, tone, composer, intValue);
                }
            case 2:
                {
                    Composer composer = (Composer) composerArg;
                    int intValue = ((Integer) flagsArg).intValue();
                    List rows = (List) first;
                    String title = (String) second;
                    // showTable is cast to String, not Boolean, so the third captured value must
                    // be a String for case 2.
                    String showTable = (String) third;
                    int changed = index;
                    return PlotVizAxesKt.dataTable(rows, title, showTable, changed, composer, intValue);
                }
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int intValue = ((Integer) flagsArg).intValue();
                    List items = (List) first;
                    String selected = (String) second;
                    Function1 onSelect = (Function1) third;
                    int flags = index;
                    return StrategiesUiKt.picker(items, selected, onSelect, flags, composer, intValue);
                }
        }
    }
}
