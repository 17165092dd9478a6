package fun.harshit.studymarkets.data;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

/** One-argument callback that forwards to the lambda body selected by {@code kind}. */
public final class MarketsToolsRouter implements Function1 {
    public final int kind;

    public MarketsToolsRouter(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Callers store these integers, so reordering or inserting cases silently changes which
        // body every existing instance reaches. Kinds 0 to 28 each pick one body, and anything
        // else runs alertEnable.
        switch (kind) {
            case 0:
                return MarketsTools.tradeLine((PaperTrade) obj);
            case 1:
                return MarketsTools.eventLine((EconEvent) obj);
            case 2:
                return MarketsTools.perpLine((PerpRow) obj);
            case 3:
                // Kinds 3 and 4 both take a JsonElement but read it through different functions,
                // so swapping them changes the returned value.
                return MarketsTools.readString((JsonElement) obj);
            case 4:
                return MarketsTools.readNumber((JsonElement) obj);
            case 5:
                return PlotEngine.pairLine((Pair) obj);
            case 6:
                return PlotEngine.logLine((PLog) obj);
            case 7:
                return PlotEngine.formatNumber((Double) obj);
            case 8:
                // Kinds 8 and 11 format a string for raw and for runRaw, which differ, so they are
                // not interchangeable.
                return PlotEngine.formatString((String) obj);
            case 9:
                return PlotEngine.lineText((PLine) obj);
            case 10:
                return PlotEngine.logMessage((PLog) obj);
            case 11:
                return PlotEngine.runRawFormatString((String) obj);
            case 12:
                return Indicators.formatValue((Double) obj);
            case 13:
                return Inst.Companion.label((Inst) obj);
            case 14:
                return MarketBoard.pairLabel((Pair) obj);
            case 15:
                return MarketBoard.holdingLabel((Holding) obj);
            case 16:
                return MarketBoard.pairValue((Pair) obj);
            case 17:
                return MarketsTools.marketIntervalsLine((String) obj);
            case 18:
                return MarketsTools.perpBoardText((JsonObject) obj);
            case 19:
                return MarketsTools.fearGreedText((JsonObject) obj);
            case 20:
                return MarketsTools.marketsText((JsonObject) obj);
            case 21:
                return MarketsTools.quoteText((JsonObject) obj);
            case 22:
                return MarketsTools.openLink((JsonObject) obj);
            case 23:
                return MarketsTools.watchlistText((JsonObject) obj);
            case 24:
                return MarketsTools.addToWatchlist((JsonObject) obj);
            case 25:
                return MarketsTools.removeFromWatchlist((JsonObject) obj);
            case 26:
                return MarketsTools.alertsText((JsonObject) obj);
            case 27:
                return MarketsTools.createAlert((JsonObject) obj);
            case 28:
                // Kind 28 takes a JsonElement. The neighbouring MarketsTools kinds take a
                // JsonObject.
                return MarketsTools.conditionText((JsonElement) obj);
            default:
                return MarketsTools.alertEnable((JsonObject) obj);
        }
    }
}
