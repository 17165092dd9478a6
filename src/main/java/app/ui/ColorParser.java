/*
 * Reads colors and optional floats from text and JSON: hex strings become packed ARGB ints, and
 * missing or non-numeric JSON values come back as null instead of a sentinel.
 */
package app.ui;

import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class ColorParser {

    // Accepts RRGGBB or AARRGGBB, with or without a leading '#'; six-digit colors get full alpha.
    public static Integer parseColor(String value) {
        if (value != null) {
            String trimmed = StringsKt.trim(value).toString();
            if (trimmed != null) {
                String hex = StringsKt.removePrefix(trimmed, "#");
                // Any other digit count, such as a three-digit shorthand, is rejected before
                // parsing.
                if (hex.length() != 6 && hex.length() != 8) {
                    return null;
                }
                Long parsed = StringsKt.toLongOrNull(hex, 16);
                if (parsed != null) {
                    long bits = parsed;
                    // Example: "#FF8800" parses to 0xFF8800, gains full alpha as 0xFFFF8800, then
                    // narrows to a negative int; an eight-digit value keeps its own alpha byte.
                    return (int) (hex.length() == 6 ? bits | 0xff000000L : bits);
                }
            }
        }
        return null;
    }

    public static Float optFloat(JSONObject json, String key) {
        // NaN is the default for an absent or non-numeric key, so a stored NaN also reads as null.
        Double number = Double.valueOf(json.optDouble(key, Double.NaN));
        if (Double.isNaN(number.doubleValue())) {
            number = null;
        }
        if (number != null) {
            return Float.valueOf((float) number.doubleValue());
        }
        return null;
    }

    public static final Float floatOrNull(JSONObject json, String key) {
        Double number = Double.valueOf(json.optDouble(key, Double.NaN));
        if (Double.isNaN(number.doubleValue())) {
            number = null;
        }
        if (number != null) {
            return Float.valueOf((float) number.doubleValue());
        }
        return null;
    }
}
