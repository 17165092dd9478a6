package fun.harshit.studymarkets.data;

import kotlin.jvm.functions.Function2;

/** Two-argument callback that forwards to one of the Markets.load handlers selected by {@code kind}. */
public final class MarketsLoadCaller implements Function2 {
    public final int kind;
    public final String symbol;
    public final String range;

    public MarketsLoadCaller(String symbol, int kind, String range) {
        this.kind = kind; this.symbol = symbol; this.range = range;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Unboxing throws NullPointerException when p1 is null. end stays a boxed Long and is
        // passed on as is.
        int limit = (Integer) p1;
        Long end = (Long) p2;
        // Only kind 0 reaches onPrimary. Every other value, negatives included, goes to onFallback
        // with the same four arguments.
        switch (kind) {
            case 0:
                return Markets.onPrimary(symbol, range, limit, end);
            default:
                return Markets.onFallback(symbol, range, limit, end);
        }
    }
}
