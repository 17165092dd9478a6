package fun.harshit.studymarkets.data;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

import java.util.Map;

/** One-argument callback over a captured map, forwarding to the lambda body selected by {@code kind}. */
public final class PlotMarketsMapper implements Function1 {
    public final int kind;
    public final Map lookup;

    public PlotMarketsMapper(Map lookup, int kind) {
        this.kind = kind;
        this.lookup = lookup;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                return MarketsTools.holdingLine(lookup, (Holding) arg);
            case 1:
                return MarketsTools.entryLine(lookup, (Pair) arg);
            default:
                // Every kind other than 0 and 1 lands here. Its argument is a MatchResult, a different
                // type from the Pair that kind 1 expects.
                return PlotEngine.resolveMatch(lookup, (MatchResult) arg);
        }
    }
}
