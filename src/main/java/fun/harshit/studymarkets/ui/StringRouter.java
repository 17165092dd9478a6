/*
 * Forwards one incoming value to one of thirty setters, each given the same captured target state.
 * Cases 0 to 22 go to PlotUiKt setters and 23 onward to RuleBuilderKt. The setter's return value
 * is passed back from invoke, and the router itself keeps no state between calls.
 */
package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;

/** One-argument callback shared by several lambdas; {@code caseIndex} picks the one that runs. */
public final class StringRouter implements Function1 {
    public final MutableState target;
    public final int caseIndex;

    /**
     * A caseIndex of 29 or above, or any negative value, behaves like the default and reaches
     * setRightValue.
     */
    public StringRouter(int caseIndex, MutableState target) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final Object invoke(Object source) {
        // Each String case casts source inside its own call, so a non-String argument throws
        // ClassCastException only for the case that is chosen.
        switch (caseIndex) {
            case 0:
                return PlotUiKt.setTitle(target, (String) source);
            case 1:
                return PlotUiKt.setSubtitle(target, (String) source);
            case 2:
                return PlotUiKt.setSourceKey(target, (String) source);
            case 3:
                return PlotUiKt.setXKey(target, (String) source);
            case 4:
                return PlotUiKt.setYKey(target, (String) source);
            case 5:
                return PlotUiKt.setGroupKey(target, (String) source);
            case 6:
                return PlotUiKt.setSeriesKey(target, (String) source);
            case 7:
                return PlotUiKt.setLabelKey(target, (String) source);
            case 8:
                return PlotUiKt.setColorKey(target, (String) source);
            case 9:
                return PlotUiKt.setFilterText(target, (String) source);
            case 10:
                return PlotUiKt.setSortKey(target, (String) source);
            case 11:
                return PlotUiKt.setLimitText(target, (String) source);
            case 12:
                return PlotUiKt.setFormatText(target, (String) source);
            case 13:
                return PlotUiKt.setUnitText(target, (String) source);
            case 14:
                return PlotUiKt.setMinText(target, (String) source);
            case 15:
                return PlotUiKt.setMaxText(target, (String) source);
            case 16:
                return PlotUiKt.setQuery(target, (String) source);
            case 17:
                return PlotUiKt.setDashName(target, (String) source);
            case 18:
                return PlotUiKt.setNewDashName(target, (String) source);
            case 19:
                return PlotUiKt.setSourceName(target, (String) source);
            case 20:
                return PlotUiKt.setSourcePath(target, (String) source);
            case 21:
                return PlotUiKt.setSourceSymbol(target, (String) source);
            case 22:
                return PlotUiKt.setSourceField(target, (String) source);
            case 23:
                // Case 23 is the only case that takes an Integer rather than a String, and it
                // passes the value before the target, the reverse of every other case here; a
                // String argument makes this cast fail.
                return RuleBuilderKt.selectKind((Integer) source, target);
            case 24:
                return RuleBuilderKt.setNumber(target, (String) source);
            case 25:
                return RuleBuilderKt.setPeriod(target, (String) source);
            case 26:
                return RuleBuilderKt.setName(target, (String) source);
            case 27:
                return RuleBuilderKt.setOperator(target, (String) source);
            case 28:
                return RuleBuilderKt.setLeftValue(target, (String) source);
            default:
                return RuleBuilderKt.setRightValue(target, (String) source);
        }
    }
}
