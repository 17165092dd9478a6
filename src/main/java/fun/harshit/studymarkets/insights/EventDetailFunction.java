package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class EventDetailFunction implements Function2 {
    public final EventDetail event;
    public final int txId$inlined;
    // Selects which card invoke() renders.
    public final int uid$inlined;

    /**
     * The third int chooses the card, and the second is the txId passed to it.
     */
    public EventDetailFunction(EventDetail eventDetail, int i, int i2) {
        this.uid$inlined = i2;
        this.event = eventDetail;
        this.txId$inlined = i;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.uid$inlined;
        Composer composer = (Composer) obj;
        // A null obj2 throws when unboxed. Both cards receive the same arguments.
        int intValue = (Integer) obj2;
        switch (i) {
            case 0:
                return InsightsEventsKt.invokeBeatMissCard(this.event, this.txId$inlined, composer, intValue);
            default:
                return InsightsEventsKt.invokeBeatMissCardRetained(this.event, this.txId$inlined, composer, intValue);
        }
    }
}
