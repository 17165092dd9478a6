package fun.harshit.studymarkets.insights;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class PlaybookEventFunction implements Function2 {
    public final int changed;
    // Selects which playbook view invoke() renders.
    public final int variant;
    public final Playbook playbook;

    /**
     * The third int chooses the view, and the second is the changed passed to it.
     */
    public PlaybookEventFunction(Playbook playbook, int changed, int variant) {
        this.variant = variant;
        this.playbook = playbook;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // A null p2 throws when unboxed. Both views receive the same arguments.
        int flags = (Integer) p2;
        switch (variant) {
            case 0:
                return InsightsEventsKt.invokePlaybookLines(this.playbook, this.changed, composer, flags);
            default:
                return InsightsEventsKt.invokePlaybookLinesRetained(this.playbook, this.changed, composer, flags);
        }
    }
}
