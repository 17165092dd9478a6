package fun.harshit.studymarkets.insights;

import androidx.compose.foundation.lazy.LazyListScope;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Builds the event detail content for the captured event inside the given scope. */
public final class EventDetailCallback implements Function1 {
    public final EventItem event;
    public final EventDetail detail;
    public final CachedResult scale;
    public final long time;
    public final Function0 callback;
    public final boolean compact;

    public EventDetailCallback(EventItem event,
                               EventDetail detail,
                               CachedResult scale,
                               long time,
                               Function0 callback,
                               boolean compact) {
        this.event = event;
        this.detail = detail;
        this.scale = scale;
        this.time = time;
        this.callback = callback;
        this.compact = compact;
    }

    @Override
    public final Object invoke(Object p) {
        // The LazyListScope scope is the only per-call input. All other values are fixed when the callback
        // is built and are passed in constructor order.
        return InsightsEventsKt.invokeEventDetailContent(
            event, detail, scale, time, callback, compact, (LazyListScope) p);
    }
}
