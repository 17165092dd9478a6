/*
 * Packs seventeen one-argument lambda bodies into one Function1 class. The kind set in the
 * constructor picks the body, and invoke casts the untyped argument to the type that body takes
 * before forwarding and returning its result. Most kinds up to 10 take a JsonObject and call
 * MarketsTools, while the later kinds take Paper, plot or indicator values. Because the cast
 * depends on kind, an argument of the wrong type fails with ClassCastException at the cast.
 */
package fun.harshit.studymarkets.data;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import java.util.Map;

import kotlinx.serialization.json.JsonObject;

/** One-argument callback that forwards to the lambda body selected by {@code kind}. */
public final class MarketsToolsMapper implements Function1 {
    /**
     * Never changes after construction, so one instance always runs the same body.
     */
    public final int kind;

    public MarketsToolsMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                return MarketsTools.deleteAlert((JsonObject) arg);
            case 1:
                return MarketsTools.portfolioText((JsonObject) arg);
            case 2:
                // Kinds 2 and 15 take a Pair pair rather than a JsonObject.
                return MarketsTools.watchEntryLabel((Pair) arg);
            case 3:
                return MarketsTools.summaryText((JsonObject) arg);
            case 4:
                return MarketsTools.strategyListText((JsonObject) arg);
            case 5:
                return MarketsTools.strategyDetailText((JsonObject) arg);
            case 6:
                return MarketsTools.strategyPositionsText((JsonObject) arg);
            case 7:
                return MarketsTools.strategyTradesText((JsonObject) arg);
            case 8:
                return MarketsTools.runBacktest((JsonObject) arg);
            case 9:
                return MarketsTools.backtestsText((JsonObject) arg);
            case 10:
                return MarketsTools.calendarText((JsonObject) arg);
            case 11:
                // Kinds 11 to 13 reach Paper bodies, and each needs its own argument type:
                // PaperStrategy, PaperPos or String.
                return Paper.strategyLine((PaperStrategy) arg);
            case 12:
                return Paper.positionLine((PaperPos) arg);
            case 13:
                return Paper.formatLine((String) arg);
            case 14:
                return PlotEngine.entryLine((Map.Entry) arg);
            case 15:
                return PlotStore.pairLine((Pair) arg);
            // Any kind above 15 or below 0 lands here, and the argument must be a Double.
            default:
                return ServerIndicators.formatValue((Double) arg);
        }
    }
}
