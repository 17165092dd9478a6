package fun.harshit.studymarkets.data;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import java.util.Map;

import kotlinx.serialization.json.JsonObject;

/** One-argument callback that forwards to the lambda body selected by {@code kind}. */
public final class MarketsToolsMapper implements Function1 {
    public final int kind;

    public MarketsToolsMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each kind selects exactly one body. Any value outside 0 to 15, negatives included, falls
        // to the default and must be given a Double.
        switch (kind) {
            case 0:
                // A cast throws ClassCastException when the argument does not match the selected
                // kind, so whoever builds this must pair kind and input correctly.
                return MarketsTools.deleteAlert((JsonObject) obj);
            case 1:
                return MarketsTools.portfolioText((JsonObject) obj);
            case 2:
                // Kinds 2 and 15 take a Pair pair rather than a JsonObject.
                return MarketsTools.watchEntryLabel((Pair) obj);
            case 3:
                return MarketsTools.summaryText((JsonObject) obj);
            case 4:
                return MarketsTools.strategyListText((JsonObject) obj);
            case 5:
                return MarketsTools.strategyDetailText((JsonObject) obj);
            case 6:
                return MarketsTools.strategyPositionsText((JsonObject) obj);
            case 7:
                return MarketsTools.strategyTradesText((JsonObject) obj);
            case 8:
                return MarketsTools.runBacktest((JsonObject) obj);
            case 9:
                return MarketsTools.backtestsText((JsonObject) obj);
            case 10:
                return MarketsTools.calendarText((JsonObject) obj);
            case 11:
                return Paper.strategyLine((PaperStrategy) obj);
            case 12:
                return Paper.positionLine((PaperPos) obj);
            case 13:
                return Paper.formatLine((String) obj);
            case 14:
                return PlotEngine.entryLine((Map.Entry) obj);
            case 15:
                return PlotStore.pairLine((Pair) obj);
            default:
                return ServerIndicators.formatValue((Double) obj);
        }
    }
}
