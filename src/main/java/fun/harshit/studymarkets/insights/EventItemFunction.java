package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class EventItemFunction implements Function2 {
    public final int $rId;
    // Selects which view invoke() renders and how $target and $value are read.
    public final int variant;
    public final Object $target;
    public final Object $value;

    /**
     * Nothing checks types here. Variant 0 needs an EventItem and a Function0, any other variant
     * needs two Strings, and a mismatch throws only when invoke runs.
     */
    public EventItemFunction(Object obj, int i, int i2, Object obj2) {
        this.variant = i2;
        this.$target = obj;
        this.$value = obj2;
        this.$rId = i;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        Composer composer = (Composer) obj;
        // A null obj2 throws when unboxed.
        int intValue = (Integer) obj2;
        switch (i) {
            case 0:
                return InsightsEventsKt.invokeEventExtras((EventItem) this.$target, (Function0) this.$value, this.$rId, composer, intValue);
            default:
                return InsightsEventsKt.invokeLabeled((String) this.$target, (String) this.$value, this.$rId, composer, intValue);
        }
    }
}
