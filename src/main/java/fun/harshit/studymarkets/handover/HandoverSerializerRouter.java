package fun.harshit.studymarkets.handover;

import N1.g_2;

import W1.c_2;

import fun.harshit.studymarkets.sync.Snap;
import fun.harshit.studymarkets.sync.SyncKeys;

import h2.r_2;

import java.util.Map;

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonElementSerializer;
import kotlinx.serialization.json.JsonObject;

/** One-argument callback that forwards to the lambda body selected by {@code kind}. */
public final class HandoverSerializerRouter implements c_2 {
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
            case 2:
                return SyncKeys.hexByte((Byte) obj);
            case 3:
                {
                    g_2 element = (g_2) obj;
                    // Narrows the element to r_2. Any other g_2, or null, yields null instead of
                    // throwing.
                    return element instanceof r_2 ? (r_2) element : null;
                }
            case 4:
                // Kinds 4 to 6 take a descriptor builder. The default, reached by 7 and above or a
                // negative kind, expects a Map.Entry.
                return SerialDescriptorsKt.a((ClassSerialDescriptorBuilder) obj);
            case 5:
                return SerialDescriptorsKt.b((ClassSerialDescriptorBuilder) obj);
            case 6:
                return JsonElementSerializer.a((ClassSerialDescriptorBuilder) obj);
            default:
                return JsonObject.a((Map.Entry) obj);
        }
    }
}
