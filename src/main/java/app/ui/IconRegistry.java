/*
 * Resolves icon names used by the UI to vector images. A name is looked up in a static table of
 * asset names and variants, the asset's vectors are fetched from IconAssets, and the variant picks
 * which vector to return. Lookups yield null when icons are turned off, when the name is unknown
 * or mapped to null, or when the asset has no vectors. A few fixed vectors built directly from
 * path data sit beside the table.
 */
package app.ui;

import java.util.Map;

import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class IconRegistry {

    /**
     * Several names share one asset and differ only by variant: ChevronDown and ChevronUp both use
     * caret-down, the latter rotated. Names paired with null, such as Play or Download, always
     * resolve to null in iconFor.
     */
    public static final Object ICONS = MapsKt.mapOf(new Pair[]{new Pair("Search", new IconSpec("magnifying-glass")), new Pair("Settings", new IconSpec("gear")), new Pair("Refresh", new IconSpec("arrow-clockwise")), new Pair("More", new IconSpec("dots-three")), new Pair("Menu", new IconSpec("list")), new Pair("Add", new IconSpec("plus")), new Pair("Close", new IconSpec("x")), new Pair("Back", new IconSpec("caret-left", IconVariant.Mirrored)), new Pair("Check", new IconSpec("check")), new Pair("Edit", new IconSpec("pencil-simple")), new Pair("Delete", new IconSpec("trash")), new Pair("Share", new IconSpec("share-network")), new Pair("Send", new IconSpec("paper-plane-tilt", IconVariant.Mirrored)), new Pair("Lock", new IconSpec("lock")), new Pair("Bell", new IconSpec("bell")), new Pair("Info", new IconSpec("info")), new Pair("Warning", new IconSpec("warning-circle")), new Pair("Person", new IconSpec("user")), new Pair("Star", new IconSpec("star", IconVariant.Fill)), new Pair("Calendar", new IconSpec("calendar-blank")), new Pair("ChevronDown", new IconSpec("caret-down")), new Pair("ChevronUp", new IconSpec("caret-down", IconVariant.Rotated180)), new Pair("ChevronRight", new IconSpec("caret-right", IconVariant.Mirrored)), new Pair("ChevronLeft", new IconSpec("caret-left", IconVariant.Mirrored)), new Pair("Home", new IconSpec("house", IconVariant.Fill)), new Pair("HomeOutline", new IconSpec("house")), new Pair("Book", new IconSpec("book-open", IconVariant.Fill)), new Pair("BookOutline", new IconSpec("book-open")), new Pair("Chart", new IconSpec("chart-line-up", IconVariant.Fill)), new Pair("ChartOutline", new IconSpec("chart-line-up")), new Pair("Mic", new IconSpec("microphone", IconVariant.Fill)), new Pair("Clock", new IconSpec("clock")), new Pair("Remove", new IconSpec("minus")), new Pair("Snooze", new IconSpec("clock")), new Pair("Bookmark", new IconSpec("bookmark-simple")), new Pair("Play", null), new Pair("Paw", null), new Pair("PawOutline", null), new Pair("Dish", null), new Pair("DishOutline", null), new Pair("Toolbox", null), new Pair("ToolboxOutline", null), new Pair("Sparkle", null), new Pair("SparkleOutline", null), new Pair("Expand", null), new Pair("SkipNext", null), new Pair("SkipPrevious", null), new Pair("PlayPause", null), new Pair("VolumeUp", null), new Pair("VolumeDown", null), new Pair("VolumeMute", null), new Pair("Pause", null), new Pair("Headphones", null), new Pair("HeadphonesOutline", null), new Pair("Download", null), new Pair("Rewind", null), new Pair("Forward", null)});

    /** A rising, a falling and a flat trend; always drawn, whether icons are enabled or not. */
    public static final ImageVector trending = IconFactory.icon("Trending", "M12 5l8 12H4z", true, false, 0.0f, null, 0);

    /**
     * Built at class load from its own path, with the same flags as trending, so it does not go
     * through the asset table.
     */
    public static final ImageVector trendDown = IconFactory.icon("TrendDown", "M4 7h16l-8 12z", true, false, 0.0f, null, 0);

    public static final ImageVector remove = IconFactory.icon("Remove", "M5 11h14v2H5z", true, false, 0.0f, null, 0);

    /**
     * Returns the vector for a table name, or null; callers must handle null even for names
     * present in the table.
     */
    public static ImageVector iconFor(String name) {
        IconVectors vectors;
        if (!TextBuilder.iconsEnabled()) {
            return null;
        }
        IconSpec iconSpec = (IconSpec) ((Map) ICONS).get(name);
        // The asset is looked up by IconSpec.name, not by the display name, so two display names
        // can reuse one set of vectors.
        if (iconSpec == null || (vectors = IconAssets.vectors.getValue().get(iconSpec.name)) == null) {
            return null;
        }
        // Ordinals 0 to 3 choose the regular, mirrored, filled and rotated vectors in that order,
        // so reordering IconVariant's constants changes every mapping; any higher ordinal throws.
        switch (iconSpec.variant.ordinal()) {
            case 0:
                return vectors.regular.getValue();
            case 1:
                return vectors.mirrored.getValue();
            case 2:
                return vectors.filled.getValue();
            case 3:
                return vectors.rotated.getValue();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
