/*
 * Bundles seventeen one-argument bodies from the insights screens into one Function1 class. kind,
 * fixed by the constructor, selects the body, and invoke casts the argument to the type that body
 * takes and returns its result. The bodies include label formatters, InsightsRepos JSON parsers
 * and a semantics callback, so one class can stand in wherever a mapping lambda is expected.
 */
package fun.harshit.studymarkets.insights;

import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.JsonElement;

/** One-argument callback that forwards to the lambda body selected by {@code kind}. */
public final class InsightsMappingRouter implements Function1 {
    /**
     * Any value above 15 or below 0 reaches MonthMath.segmentLabel.
     */
    public final int kind;

    public InsightsMappingRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0:
                // Kinds 0, 1 and 15 take a Pair pair. Kind 8 takes a SemanticsPropertyReceiver scope, kinds 3, 7
                // and 9 a String, and kinds 10 to 13 a JsonElement.
                return InsightsEventsKt.formatReaction((Pair) p);
            case 1:
                return InsightsEventsKt.liveStripFormatReaction((Pair) p);
            case 2:
                return InsightsTechnicalKt.levelLabel((Level) p);
            case 3:
                return AnalystUi.ignoreAsset((String) p);
            // Kinds 4 and 5 both take a SymbolInfo, so swapping them still casts without error and
            // returns the other body's result instead of failing.
            case 4:
                return AssetList.symbolOf((SymbolInfo) p);
            case 5:
                return AssetList.nameOf((SymbolInfo) p);
            case 6:
                return ChartMath.signalLabel((Signal) p);
            case 7:
                return InsightsBriefKt.ignoreAnswerAsset((String) p);
            case 8:
                return InsightsKitKt.clearSectionSemantics((SemanticsPropertyReceiver) p);
            case 9:
                return InsightsRepos.parseSymbols((String) p);
            // The four JsonElement kinds share the same input type, so choosing the wrong parser
            // among them is not caught by the cast either.
            case 10:
                return InsightsRepos.parseOverview((JsonElement) p);
            case 11:
                return InsightsRepos.parseMonth((JsonElement) p);
            case 12:
                return InsightsRepos.parseChart((JsonElement) p);
            case 13:
                return InsightsRepos.parseEvent((JsonElement) p);
            case 14:
                return InsightsScreenKt.groupLabel((Group) p);
            case 15:
                return InsightsTechnicalKt.formatIndicator((Pair) p);
            default:
                return MonthMath.segmentLabel((MonthMath.Seg) p);
        }
    }
}
