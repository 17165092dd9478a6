package fun.harshit.studymarkets.handover;

import kotlin.jvm.functions.Function1;

import fun.harshit.studymarkets.sync.Snap;
import fun.harshit.studymarkets.sync.SyncKeys;

import java.util.Map;

import kotlinx.serialization.json.JsonBuilder;

/** One-argument callback that forwards to the lambda body selected by {@code kind}. */
public final class HandoverSerializerRouter implements Function1 {
    public final int kind;

    public HandoverSerializerRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return MarketsBackup.configurePrettyPrint((JsonBuilder) obj);
            case 1:
                return Snap.entryText((Map.Entry) obj);
            default:
                return SyncKeys.hexByte((Byte) obj);
        }
    }
}
