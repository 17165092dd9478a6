package app.ui;

import java.util.Map;

public abstract class IconRegistry {

    /**
     * Names mapped to null have no spec, so iconFor returns null for them just as for unknown
     * names. Several entries share a vector: Clock and Snooze are identical, Back and ChevronLeft
     * are identical, and ChevronUp is caret-down rotated.
     */
    public static final Object ICONS = K1.F.U(new J1.k_2[]{new J1.k_2("Search", new IconSpec("magnifying-glass")), new J1.k_2("Settings", new IconSpec("gear")), new J1.k_2("Refresh", new IconSpec("arrow-clockwise")), new J1.k_2("More", new IconSpec("dots-three")), new J1.k_2("Menu", new IconSpec("list")), new J1.k_2("Add", new IconSpec("plus")), new J1.k_2("Close", new IconSpec("x")), new J1.k_2("Back", new IconSpec("caret-left", IconVariant.Mirrored)), new J1.k_2("Check", new IconSpec("check")), new J1.k_2("Edit", new IconSpec("pencil-simple")), new J1.k_2("Delete", new IconSpec("trash")), new J1.k_2("Share", new IconSpec("share-network")), new J1.k_2("Send", new IconSpec("paper-plane-tilt", IconVariant.Mirrored)), new J1.k_2("Lock", new IconSpec("lock")), new J1.k_2("Bell", new IconSpec("bell")), new J1.k_2("Info", new IconSpec("info")), new J1.k_2("Warning", new IconSpec("warning-circle")), new J1.k_2("Person", new IconSpec("user")), new J1.k_2("Star", new IconSpec("star", IconVariant.Fill)), new J1.k_2("Calendar", new IconSpec("calendar-blank")), new J1.k_2("ChevronDown", new IconSpec("caret-down")), new J1.k_2("ChevronUp", new IconSpec("caret-down", IconVariant.Rotated180)), new J1.k_2("ChevronRight", new IconSpec("caret-right", IconVariant.Mirrored)), new J1.k_2("ChevronLeft", new IconSpec("caret-left", IconVariant.Mirrored)), new J1.k_2("Home", new IconSpec("house", IconVariant.Fill)), new J1.k_2("HomeOutline", new IconSpec("house")), new J1.k_2("Book", new IconSpec("book-open", IconVariant.Fill)), new J1.k_2("BookOutline", new IconSpec("book-open")), new J1.k_2("Chart", new IconSpec("chart-line-up", IconVariant.Fill)), new J1.k_2("ChartOutline", new IconSpec("chart-line-up")), new J1.k_2("Mic", new IconSpec("microphone", IconVariant.Fill)), new J1.k_2("Clock", new IconSpec("clock")), new J1.k_2("Remove", new IconSpec("minus")), new J1.k_2("Snooze", new IconSpec("clock")), new J1.k_2("Bookmark", new IconSpec("bookmark-simple")), new J1.k_2("Play", null), new J1.k_2("Paw", null), new J1.k_2("PawOutline", null), new J1.k_2("Dish", null), new J1.k_2("DishOutline", null), new J1.k_2("Toolbox", null), new J1.k_2("ToolboxOutline", null), new J1.k_2("Sparkle", null), new J1.k_2("SparkleOutline", null), new J1.k_2("Expand", null), new J1.k_2("SkipNext", null), new J1.k_2("SkipPrevious", null), new J1.k_2("PlayPause", null), new J1.k_2("VolumeUp", null), new J1.k_2("VolumeDown", null), new J1.k_2("VolumeMute", null), new J1.k_2("Pause", null), new J1.k_2("Headphones", null), new J1.k_2("HeadphonesOutline", null), new J1.k_2("Download", null), new J1.k_2("Rewind", null), new J1.k_2("Forward", null)});

    public static k0.g_2 iconFor(String name) {
        IconVectors vectors;
        // When icons are disabled, null is returned before any lookup.
        if (!TextBuilder.iconsEnabled()) {
            return null;
        }
        IconSpec iconSpec = (IconSpec) ((Map) ICONS).get(name);
        // The result is also null when the vector set has no entry for the spec's name.
        if (iconSpec == null || (vectors = (IconVectors) ((Map) IconAssets.vectors.getValue()).get(iconSpec.name)) == null) {
            return null;
        }
        // The cases follow IconVariant's declaration order, so reordering the enum changes which
        // vector each spec gets.
        switch (iconSpec.variant.ordinal()) {
            case 0:
                return (k0.g_2) vectors.regular.getValue();
            case 1:
                return (k0.g_2) vectors.mirrored.getValue();
            case 2:
                return (k0.g_2) vectors.filled.getValue();
            case 3:
                return (k0.g_2) vectors.rotated.getValue();
            // A variant with an ordinal above 3 throws instead of falling back to regular.
            default:
                throw new J1.g_2();
        }
    }
}
