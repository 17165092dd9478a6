package fun.harshit.studymarkets.data;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/** Reads a field from the captured JSON object through the reader selected by {@code kind}. */
public final class PlotRawLookup implements Function1 {
    public final int kind;
    public final JSONObject json;

    public PlotRawLookup(JSONObject json, int kind) {
        this.kind = kind;
        this.json = json;
    }

    @Override
    public final Object invoke(Object name) {
        // Kind 0 is runRaw's reader and every other kind the engine's; both are
        // PlotEngine.readField. The argument is the field name.
        if (kind != 0) return PlotEngine.readField(json, (String) name);
        return PlotEngine.readField(json, (String) name);
    }
}
