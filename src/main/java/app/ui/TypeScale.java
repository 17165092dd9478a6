/*
 * Defines the app's base text specs as shared constants, each carrying a size, line height, letter
 * spacing and weight, plus a helper that buckets point sizes; TypographyScale turns these specs
 * into scaled TextStyle values.
 */
package app.ui;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class TypeScale {

    public static final TypeSpec largeTitle = new TypeSpec(34.0f, 41.0f, -0.74f, 700);

    public static final TypeSpec title1 = new TypeSpec(28.0f, 34.0f, -0.58f, 700);

    public static final TypeSpec title2 = new TypeSpec(22.0f, 28.0f, -0.4f, 700);

    public static final TypeSpec title3 = new TypeSpec(20.0f, 25.0f, -0.33f, 600);

    public static final TypeSpec headline = new TypeSpec(17.0f, 22.0f, -0.22f, 600);

    public static final TypeSpec bodyLarge = new TypeSpec(17.0f, 22.0f, -0.22f, 400);

    public static final TypeSpec callout = new TypeSpec(16.0f, 21.0f, -0.18f, 400);

    public static final TypeSpec subhead = new TypeSpec(15.0f, 20.0f, -0.14f, 400);

    public static final TypeSpec footnote = new TypeSpec(13.0f, 18.0f, -0.04f, 400);

    public static final TypeSpec caption1 = new TypeSpec(12.0f, 16.0f, 0.0f, 400);

    public static final TypeSpec caption2 = new TypeSpec(11.0f, 14.0f, 0.05f, 500);

    /**
     * Differs from footnote only in its third value, 0 instead of -0.04.
     */
    public static final TypeSpec sectionHeader = new TypeSpec(13.0f, 18.0f, 0.0f, 400);

    static {
        MapsKt.mapOf(new Pair[]{new Pair("largeTitle", largeTitle), new Pair("title1", title1), new Pair("title2", title2), new Pair("title3", title3), new Pair("headline", headline), new Pair("bodyL", bodyLarge), new Pair("callout", callout), new Pair("subhead", subhead), new Pair("footnote", footnote), new Pair("caption1", caption1), new Pair("caption2", caption2), new Pair("sectionHeader", sectionHeader)});
    }

    // Maps a point size to one of the size buckets 14, 18, 24 or 32.
    public static int roundTextSize(float size) {
        if (size < 17.0f) {
            return 14;
        }
        if (size < 22.0f) {
            return 18;
        }
        // Bounds are exclusive above: footnote's 13 gives 14, headline's 17 gives 18, title2's 22
        // gives 24, and largeTitle's 34 gives 32.
        return size < 30.0f ? 24 : 32;
    }
}
