package fun.harshit.studymarkets.sync;

import functions.ClockSource;
import kotlinx.serialization.json.JsonElementSerializer;

/**
 * Each invoke calls the chosen initializer again, and nothing is cached here.
 */
public final class DispatchTask implements ClockSource {
    // Selects which lazy initializer invoke() runs.
    public final int variant;

    public DispatchTask(int i) {
        this.variant = i;
    }

    @Override // functions.ClockSource
    public final Object invoke() {
        // Codes 0–4 build MarketsIngest parts, 5 builds Snap's serializer, 6–10 build SyncEngine
        // parts and 11–14 build JSON element serializers. Every other value, negative included,
        // falls to f(). Renumbering breaks callers that pass these codes.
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
            case 10:
                return SyncEngine.createHandler();
            case 11:
                return JsonElementSerializer.b();
            case 12:
                return JsonElementSerializer.c();
            case 13:
                return JsonElementSerializer.d();
            case 14:
                return JsonElementSerializer.e();
            default:
                return JsonElementSerializer.f();
        }
    }
}
