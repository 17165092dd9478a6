package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class PlaybookEventFunction implements Function2 {
    public final int $index;
    // Selects which playbook view invoke() renders.
    public final int variant;
    public final Playbook $proposed;

    /**
     * The third int chooses the view, and the second is the index passed to it.
     */
    public PlaybookEventFunction(Playbook playbook, int i, int i2) {
        this.variant = i2;
        this.$proposed = playbook;
        this.$index = i;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        Composer composer = (Composer) obj;
        // A null obj2 throws when unboxed. Both views receive the same arguments.
        int intValue = (Integer) obj2;
        switch (i) {
            case 0:
                return InsightsEventsKt.invokePlaybookLines(this.$proposed, this.$index, composer, intValue);
            default:
                return InsightsEventsKt.invokePlaybookLinesRetained(this.$proposed, this.$index, composer, intValue);
        }
    }
}
