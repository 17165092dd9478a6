package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class EventItemFunction implements Function2 {
    public final int changed;
    // Selects which view invoke() renders and how target and value are read.
    public final int variant;
    public final Object target;
    public final Object value;

    /**
     * Nothing checks types here. Variant 0 needs an EventItem and a Function0, any other variant
     * needs two Strings, and a mismatch throws only when invoke runs.
     */
    public EventItemFunction(Object target, int changed, int variant, Object value) {
        this.variant = variant;
        this.target = target;
        this.value = value;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // A null p2 throws when unboxed.
        int flags = (Integer) p2;
        switch (variant) {
            case 0:
                return InsightsEventsKt.invokeEventExtras((EventItem) this.target, (Function0) this.value, this.changed, composer, flags);
            default:
                return InsightsEventsKt.invokeLabeled((String) this.target, (String) this.value, this.changed, composer, flags);
        }
    }
}
