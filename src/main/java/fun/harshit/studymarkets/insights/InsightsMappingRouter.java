package fun.harshit.studymarkets.insights;

import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.JsonElement;

/** One-argument callback that forwards to the lambda body selected by {@code kind}. */
public final class InsightsMappingRouter implements Function1 {
    public final int kind;

    public InsightsMappingRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 to 15 select one body each, and any other value expects a MonthMath.Seg.
        switch (kind) {
            case 0:
                // Kinds 0, 1 and 15 take a Pair pair. Kind 8 takes a SemanticsPropertyReceiver scope, kinds 3, 7
                // and 9 a String, and kinds 10 to 13 a JsonElement.
                return InsightsEventsKt.formatReaction((Pair) obj);
            case 1:
                return InsightsEventsKt.liveStripFormatReaction((Pair) obj);
            case 2:
                return InsightsTechnicalKt.levelLabel((Level) obj);
            case 3:
                return AnalystUi.ignoreAsset((String) obj);
            case 4:
                return AssetList.symbolOf((SymbolInfo) obj);
            case 5:
                return AssetList.nameOf((SymbolInfo) obj);
            case 6:
                return ChartMath.signalLabel((Signal) obj);
            case 7:
                return InsightsBriefKt.ignoreAnswerText((String) obj);
            case 8:
                return InsightsKitKt.clearSectionSemantics((SemanticsPropertyReceiver) obj);
            case 9:
                return InsightsRepos.parseSymbols((String) obj);
            case 10:
                return InsightsRepos.parseOverview((JsonElement) obj);
            case 11:
                return InsightsRepos.parseMonth((JsonElement) obj);
            case 12:
                return InsightsRepos.parseChart((JsonElement) obj);
            case 13:
                return InsightsRepos.parseEvent((JsonElement) obj);
            case 14:
                return InsightsScreenKt.groupLabel((Group) obj);
            case 15:
                return InsightsTechnicalKt.formatIndicator((Pair) obj);
            default:
                return MonthMath.segmentLabel((MonthMath.Seg) obj);
        }
    }
}
