package fun.harshit.studymarkets.insights;

import androidx.compose.foundation.lazy.LazyListScope;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Builds the event detail content for the captured event inside the given scope. */
public final class EventDetailCallback implements Function1 {
    public final EventItem event;
    public final EventDetail detail;
    public final CachedResult result;
    public final long nowMs;
    public final Function0 onRetry;
    public final boolean wide;

    public EventDetailCallback(EventItem event,
                               EventDetail detail,
                               CachedResult result,
                               long nowMs,
                               Function0 onRetry,
                               boolean wide) {
        this.event = event;
        this.detail = detail;
        this.result = result;
        this.nowMs = nowMs;
        this.onRetry = onRetry;
        this.wide = wide;
    }

    @Override
    public final Object invoke(Object scope) {
        // The LazyListScope scope is the only per-call input. All other values are fixed when the callback
        // is built and are passed in constructor order.
        return InsightsEventsKt.invokeEventDetailContent(
            event, detail, result, nowMs, onRetry, wide, (LazyListScope) scope);
    }
}
