package fun.harshit.studymarkets.sync;

import kotlin.jvm.functions.Function0;

/**
 * Each invoke calls the chosen initializer again, and nothing is cached here.
 */
public final class DispatchTask implements Function0 {
    // Selects which lazy initializer invoke() runs.
    public final int variant;

    public DispatchTask(int variant) {
        this.variant = variant;
    }

    @Override // Function0
    public final Object invoke() {
        // Codes 0–4 build MarketsIngest parts, 5 builds Snap's serializer and 6–10 build SyncEngine
        // parts. Every other value, negative included, falls to createHandler(). Renumbering breaks
        // callers that pass these codes.
        switch (this.variant) {
            case 0:
                return MarketsIngest.createClient();
            case 1:
                return MarketsIngest.createJson();
            case 2:
                return MarketsIngest.createScope();
            case 3:
                return MarketsIngest.createExecutor();
            case 4:
                return MarketsIngest.createCache();
            case 5:
                return Snap.createSerializer();
            case 6:
                return SyncEngine.createExecutor();
            case 7:
                return SyncEngine.createClient();
            case 8:
                return SyncEngine.createJson();
            case 9:
                return SyncEngine.createScope();
            default:
                return SyncEngine.createHandler();
        }
    }
}
