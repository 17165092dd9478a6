package fun.harshit.studymarkets.data;

import kotlin.jvm.functions.Function1;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/** One-argument callback over a captured value: a strategy id for kind 0, a date format otherwise. */
public final class PaperBuilderFunction implements Function1 {
    public final int kind;
    public final Serializable source;

    public PaperBuilderFunction(int kind, Serializable source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke(Object arg) {
        // Any nonzero kind treats source as a SimpleDateFormat, while kind 0 treats it as a String
        // id. Pairing the wrong kind and source throws ClassCastException.
        if (kind != 0) return Paper.tradeLine((SimpleDateFormat) source, (PaperTrade) arg);
        return PaperMock.matchesId((String) source, (PaperMock.Built) arg);
    }
}
