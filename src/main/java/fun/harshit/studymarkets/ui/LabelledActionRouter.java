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
        // Every case reads label into a local and calls with owner first and label second. Cases 0
        // to 10 are named, and any other value, negatives included, reaches pick.
        switch (caseIndex) {
            case 0:
                {
                    String str = this.label;
                    return BacktestUiKt.selectTab(owner, str);
                }
            case 1:
                {
                    String str = this.label;
                    return SettingsUiKt.saveMockSelection(owner, str);
                }
            case 2:
                {
                    String str = this.label;
                    return MarketBoardsKt.selectCountry(owner, str);
                }
            case 3:
                {
                    String str = this.label;
                    return MarketBoardsKt.selectImpact(owner, str);
                }
            case 4:
                {
                    String str = this.label;
                    return MarketBoardsKt.selectSort(owner, str);
                }
            case 5:
                {
                    String str = this.label;
                    return MarketsKt.openIntervalMenu(owner, str);
                }
            case 6:
                {
                    String str = this.label;
                    return PlotUiKt.selectLevel(owner, str);
                }
            case 7:
                {
                    String str = this.label;
                    return PlotUiKt.selectEditorOption(owner, str);
                }
            case 8:
                {
                    String str = this.label;
                    return RuleBuilderKt.selectIndicator(owner, str);
                }
            case 9:
                {
                    String str = this.label;
                    return StrategiesUiKt.selectMetric(owner, str);
                }
            case 10:
                {
                    String str = this.label;
                    return StrategiesUiKt.selectFilter(owner, str);
                }
            // Reached for 11 and for every index without a case of its own.
            default:
                {
                    String str = this.label;
                    return StrategyBuilderKt.pick(owner, str);
                }
        }
    }
}
