package fun.harshit.studymarkets.insights;

import kotlin.jvm.functions.Function1;

/** One-argument callback over a captured callback, forwarding to the lambda body selected by {@code kind}. */
public final class InsightsRepoLookup implements Function1 {
    public final int kind;
    public final Function1 function;

    public InsightsRepoLookup(Function1 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0:
                // Kind 0 unboxes the argument as an Integer tab index, which throws on null. Any
                // other kind expects a String.
                return InsightsEventsKt.onTabSelected(function, ((Integer) p).intValue());
            default:
                return InsightsRepos.parseWith(function, (String) p);
        }
    }
}
