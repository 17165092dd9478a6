package fun.harshit.studymarkets.insights;

import W1.c_2;

/** One-argument callback over a captured callback, forwarding to the lambda body selected by {@code kind}. */
public final class InsightsRepoLookup implements c_2 {
    public final int kind;
    public final c_2 source;

    public InsightsRepoLookup(c_2 source, int index) {
        this.kind = index;
        this.source = source;
    }

    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0:
                // Kind 0 unboxes the argument as an Integer tab index, which throws on null. Any
                // other kind expects a String.
                return InsightsEventsKt$EventsListPane$1$1$1.onTabSelected(source, ((Integer) p).intValue());
            default:
                return InsightsRepos.parseWith(source, (String) p);
        }
    }
}
