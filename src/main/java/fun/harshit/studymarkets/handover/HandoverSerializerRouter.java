/*
 * Serves three one-argument lambda bodies from one Function1 class. Kind 0 passes a JsonBuilder to
 * MarketsBackup, kind 1 passes a map entry to Snap.entryText, and any other kind passes a Byte to
 * SyncKeys.
 */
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
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                return MarketsBackup.configurePrettyPrint((JsonBuilder) arg);
            case 1:
                return Snap.entryText((Map.Entry) arg);
            // Values above 1 and negative values all land here, so they must come with a Byte
            // argument.
            default:
                return SyncKeys.hexByte((Byte) arg);
        }
    }
}
