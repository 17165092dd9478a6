/*
 * Bundles thirty one-argument lambda bodies into one Function1 class, so a single type can be
 * passed wherever a formatter, parser or tool handler is expected. The constructor fixes kind, and
 * invoke switches on it, casts the argument to the type that body takes and returns that body's
 * result. Argument types differ by kind, among them PaperTrade, EconEvent, Pair, PLog, Double,
 * String, JsonElement and JsonObject, so a kind paired with the wrong argument fails with
 * ClassCastException.
 */
package fun.harshit.studymarkets.data;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

/** One-argument callback that forwards to the lambda body selected by {@code kind}. */
public final class MarketsToolsRouter implements Function1 {
    /**
     * Set once in the constructor. Any value above 28 or below 0 runs alertEnable.
     */
    public final int kind;

    public MarketsToolsRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                return MarketsTools.tradeLine((PaperTrade) arg);
            case 1:
                return MarketsTools.eventLine((EconEvent) arg);
            case 2:
                return MarketsTools.perpLine((PerpRow) arg);
            case 3:
                // Kinds 3, 4 and 28 accept any JsonElement, not only a JsonObject.
                return MarketsTools.readString((JsonElement) arg);
            case 4:
                return MarketsTools.readNumber((JsonElement) arg);
            case 5:
                // Kinds 5, 14 and 16 all take a Pair, so passing one of them the wrong kind still
                // casts without error and silently returns another body's result.
                return PlotEngine.pairLine((Pair) arg);
            case 6:
                // Kinds 6 and 10 share the PLog input but reach different PlotEngine bodies, so
                // the same mix-up goes unnoticed here too.
                return PlotEngine.logLine((PLog) arg);
            case 7:
                return PlotEngine.formatNumber((Double) arg);
            case 8:
                // Kinds 8 and 11 format a string for raw and for runRaw, which differ, so they are
                // not interchangeable.
                return PlotEngine.formatString((String) arg);
            case 9:
                return PlotEngine.lineText((PLine) arg);
            case 10:
                return PlotEngine.logMessage((PLog) arg);
            case 11:
                return PlotEngine.runRawFormatString((String) arg);
            case 12:
                // This is Indicators.formatValue, separate from the PlotEngine.formatNumber used
                // by kind 7 for the same Double input.
                return Indicators.formatValue((Double) arg);
            case 13:
                return Inst.Companion.label((Inst) arg);
            case 14:
                return MarketBoard.pairLabel((Pair) arg);
            case 15:
                return MarketBoard.holdingLabel((Holding) arg);
            case 16:
                return MarketBoard.pairValue((Pair) arg);
            case 17:
                // Kind 17 takes a String, unlike the JsonObject arguments around it.
                return MarketsTools.marketIntervalsLine((String) arg);
            case 18:
                return MarketsTools.perpBoardText((JsonObject) arg);
            case 19:
                return MarketsTools.fearGreedText((JsonObject) arg);
            case 20:
                return MarketsTools.marketsText((JsonObject) arg);
            case 21:
                return MarketsTools.quoteText((JsonObject) arg);
            case 22:
                return MarketsTools.openLink((JsonObject) arg);
            case 23:
                return MarketsTools.watchlistText((JsonObject) arg);
            case 24:
                return MarketsTools.addToWatchlist((JsonObject) arg);
            case 25:
                return MarketsTools.removeFromWatchlist((JsonObject) arg);
            case 26:
                return MarketsTools.alertsText((JsonObject) arg);
            case 27:
                return MarketsTools.createAlert((JsonObject) arg);
            case 28:
                return MarketsTools.conditionText((JsonElement) arg);
            default:
                return MarketsTools.alertEnable((JsonObject) arg);
        }
    }
}
