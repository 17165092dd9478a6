package fun.harshit.studymarkets.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/** No-argument callback passing a captured state and label to the lambda picked by {@code caseIndex}. */
public final class LabelledActionRouter implements Function0 {
    public final int caseIndex;
    public final String label;
    public final MutableState owner;

    /**
     * The arguments come in the order owner, caseIndex, label, which differs from the field order.
     * label and owner are fixed, so each invocation repeats the same call.
     */
    public LabelledActionRouter(MutableState owner, int caseIndex, String label) {
        this.caseIndex = caseIndex;
        this.label = label;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Every case calls with owner first and label second. Cases 0
        // to 10 are named, and any other value, negatives included, reaches pick.
        switch (caseIndex) {
            case 0:
                return BacktestUiKt.selectTab(owner, label);
            case 1:
                return SettingsUiKt.saveMockSelection(owner, label);
            case 2:
                return MarketBoardsKt.selectCountry(owner, label);
            case 3:
                return MarketBoardsKt.selectImpact(owner, label);
            case 4:
                return MarketBoardsKt.selectSort(owner, label);
            case 5:
                return MarketsKt.openIntervalMenu(owner, label);
            case 6:
                return PlotUiKt.selectLevel(owner, label);
            case 7:
                return PlotUiKt.selectEditorOption(owner, label);
            case 8:
                return RuleBuilderKt.selectIndicator(owner, label);
            case 9:
                return StrategiesUiKt.selectMetric(owner, label);
            case 10:
                return StrategiesUiKt.selectFilter(owner, label);
            // Reached for 11 and for every index without a case of its own.
            default:
                return StrategyBuilderKt.pick(owner, label);
        }
    }
}
