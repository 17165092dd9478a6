package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class EventDetailFunction implements Function2 {
    public final EventDetail detail;
    public final int changed;
    // Selects which card invoke() renders.
    public final int variant;

    /**
     * The third int chooses the card, and the second is the changed passed to it.
     */
    public EventDetailFunction(EventDetail detail, int changed, int variant) {
        this.variant = variant;
        this.detail = detail;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // A null p2 throws when unboxed. Both cards receive the same arguments.
        int flags = (Integer) p2;
        switch (variant) {
            case 0:
                return InsightsEventsKt.invokeBeatMissCard(this.detail, this.changed, composer, flags);
            default:
                return InsightsEventsKt.invokeBeatMissCardRetained(this.detail, this.changed, composer, flags);
        }
    }
}
