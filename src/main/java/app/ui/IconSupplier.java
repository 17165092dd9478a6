/*
 * Supplies a zero-argument default or icon, with the result picked by an integer kind fixed at
 * construction. Kinds 0 to 6 return small boxed constants. Every other kind calls IconFactory.icon
 * with a name, path data and drawing options. Each instance therefore always yields the same sort
 * of value, and callers must cast the Object result to the type that their kind produces.
 */
package app.ui;

import androidx.compose.animation.core.Easing;
import androidx.compose.runtime.CompositionLocal;
import kotlin.jvm.functions.Function0;

/** Each kind yields either a default value or an icon built from path data. */
public final class IconSupplier implements Function0 {
    /**
     * Chooses the branch in invoke. Values above 28 or below 0 fall through to the default icon.
     */
    public final int kind;

    public IconSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 2 return Integer 0, kinds 1, 4 and 5 return Boolean false, kind 3 returns
        // Boolean true, and kind 6 returns an empty string.
        switch (kind) {
            case 0:
                CompositionLocal decorationLocal = Decorations.local;
                return 0;
            case 1:
                CompositionLocal liteLocal = LiteMode.local;
                return (Boolean.FALSE);
            case 2:
                Easing panelEasing = PanelMotion.easing;
                return 0;
            case 3:
                return (Boolean.TRUE);
            case 4:
                return (Boolean.FALSE);
            case 5:
                CompositionLocal screenLocal = ScreenLocals.current;
                return (Boolean.FALSE);
            case 6:
                CompositionLocal screenLocal2 = ScreenLocals.current;
                return "";
            case 7:
                // From here on, each branch passes IconFactory.icon a name, main path data, two
                // booleans, a float, an optional second path and a trailing int. invoke keeps no
                // cache of its own, so every call goes through IconFactory again.
                return (IconFactory.icon("DsBook", "M6 3h12a2 2 0 0 1 2 2v14a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2z M9 7h7v2H9z M9 11h7v2H9z", true, true, 0.0f, null, 48));
            case 8:
                return (IconFactory.icon("DsPlayPause", "M3.5 6l7.5 6-7.5 6z M13.5 6H16v12h-2.5z M18 6h2.5v12H18z", true, false, 0.0f, null, 56));
            case 9:
                // Pairs such as 7 and 9, 21 and 22, 23 and 24, or 27 and 28 pass related or
                // identical path data but change the booleans. Some also set the float to 1.5f and
                // change the trailing int.
                return (IconFactory.icon("DsBookO", "M6 3h12a2 2 0 0 1 2 2v14a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2z M9 8h7 M9 12h7", false, false, 0.0f, null, 56));
            case 10:
                // Kinds 10, 11 and 12 share the same main path and the same options. They differ
                // only in name and in the second path, which is non-null here, unlike most kinds.
                return (IconFactory.icon("DsVolUp", "M3.5 9.5H7l4.5-4v13L7 14.5H3.5z", true, false, 0.0f, "M15.5 9a4 4 0 0 1 0 6 M18.2 6.2a8 8 0 0 1 0 11.6", 24));
            case 11:
                return (IconFactory.icon("DsVolDown", "M3.5 9.5H7l4.5-4v13L7 14.5H3.5z", true, false, 0.0f, "M15.5 9a4 4 0 0 1 0 6", 24));
            case 12:
                return (IconFactory.icon("DsVolMute", "M3.5 9.5H7l4.5-4v13L7 14.5H3.5z", true, false, 0.0f, "M15.5 9.5l5 5 M20.5 9.5l-5 5", 24));
            case 13:
                return (IconFactory.icon("DsPause", "M7 5h3.5v14H7z M13.5 5H17v14h-3.5z", true, false, 0.0f, null, 56));
            case 14:
                // Kinds 14 and 15 pass identical path pairs. Kind 15 differs only by float 1.5f
                // and trailing int 8 instead of 24.
                return (IconFactory.icon("DsHeadphones", "M4 15v-3a8 8 0 0 1 16 0v3", false, false, 0.0f, "M4 14h3v6H5a1 1 0 0 1-1-1z M20 14h-3v6h2a1 1 0 0 0 1-1z", 24));
            case 15:
                return (IconFactory.icon("DsHeadphonesO", "M4 15v-3a8 8 0 0 1 16 0v3", false, false, 1.5f, "M4 14h3v6H5a1 1 0 0 1-1-1z M20 14h-3v6h2a1 1 0 0 0 1-1z", 8));
            case 16:
                return (IconFactory.icon("DsDownload", "M12 4v11 M7.5 11l4.5 4.5 4.5-4.5 M5 20h14", false, false, 0.0f, null, 56));
            case 17:
                return (IconFactory.icon("DsBookmark", "M7 4h10a1 1 0 0 1 1 1v15l-6-4-6 4V5a1 1 0 0 1 1-1z", false, false, 0.0f, null, 56));
            case 18:
                return (IconFactory.icon("DsSpark", "M12 3c.6 4.6 2.4 6.4 7 7-4.6.6-6.4 2.4-7 7-.6-4.6-2.4-6.4-7-7 4.6-.6 6.4-2.4 7-7z M19 14.5c.3 1.8.9 2.4 2.7 2.7-1.8.3-2.4.9-2.7 2.7-.3-1.8-.9-2.4-2.7-2.7 1.8-.3 2.4-.9 2.7-2.7z", true, false, 0.0f, null, 56));
            case 19:
                return (IconFactory.icon("DsRewind", "M11 6L3 12l8 6z M21 6l-8 6 8 6z", true, false, 0.0f, null, 56));
            case 20:
                return (IconFactory.icon("DsForward", "M3 6l8 6-8 6z M13 6l8 6-8 6z", true, false, 0.0f, null, 56));
            case 21:
                return (IconFactory.icon("DsPaw", "M5 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M8.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M11.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M15 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M12 12c-2.8 0-5 2.4-5 4.6C7 18.9 8.6 20 10 20c.8 0 1.3-.3 2-.3s1.2.3 2 .3c1.4 0 3-1.1 3-3.4C17 14.4 14.8 12 12 12z", true, false, 0.0f, null, 56));
            case 22:
                return (IconFactory.icon("DsPawO", "M5 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M8.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M11.5 6.5a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M15 10a2 2 0 1 0 4 0a2 2 0 1 0-4 0z M12 12c-2.8 0-5 2.4-5 4.6C7 18.9 8.6 20 10 20c.8 0 1.3-.3 2-.3s1.2.3 2 .3c1.4 0 3-1.1 3-3.4C17 14.4 14.8 12 12 12z", false, false, 1.5f, null, 40));
            case 23:
                return (IconFactory.icon("DsChart", "M5 12.5a1 1 0 0 1 1-1h2.5a1 1 0 0 1 1 1V20H5z M10.25 5a1 1 0 0 1 1-1h1.5a1 1 0 0 1 1 1v15h-3.5z M15.5 9.5a1 1 0 0 1 1-1H18a1 1 0 0 1 1 1V20h-3.5z", true, false, 0.0f, null, 56));
            case 24:
                return (IconFactory.icon("DsChartO", "M5 12.5a1 1 0 0 1 1-1h2.5a1 1 0 0 1 1 1V20H5z M10.25 5a1 1 0 0 1 1-1h1.5a1 1 0 0 1 1 1v15h-3.5z M15.5 9.5a1 1 0 0 1 1-1H18a1 1 0 0 1 1 1V20h-3.5z", false, false, 0.0f, null, 56));
            case 25:
                return (IconFactory.icon("DsDish", "M12 3a9 9 0 1 0 0.01 0z M12 5.5a6.5 6.5 0 1 1-0.01 0z M12 8a4 4 0 1 0 0.01 0z", true, true, 0.0f, null, 48));
            case 26:
                return (IconFactory.icon("DsDishO", "M12 3a9 9 0 1 0 0.01 0z M12 7a5 5 0 1 0 0.01 0z", false, false, 0.0f, null, 56));
            case 27:
                return (IconFactory.icon("DsTool", "M4 9h16a1 1 0 0 1 1 1v9a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-9a1 1 0 0 1 1-1z M10.5 13h3v2h-3z", true, true, 0.0f, "M9 9V6a1 1 0 0 1 1-1h4a1 1 0 0 1 1 1v3", 16));
            case 28:
                return (IconFactory.icon("DsToolO", "M4 9h16a1 1 0 0 1 1 1v9a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-9a1 1 0 0 1 1-1z M10.5 13h3v2h-3z", false, false, 0.0f, "M9 9V6a1 1 0 0 1 1-1h4a1 1 0 0 1 1 1v3", 24));
            // Covers 29 and any unmatched value, negatives included. It reuses the path data of
            // kind 18, with both booleans false, float 1.5f and trailing int 40.
            default:
                return (IconFactory.icon("DsSparkO", "M12 3c.6 4.6 2.4 6.4 7 7-4.6.6-6.4 2.4-7 7-.6-4.6-2.4-6.4-7-7 4.6-.6 6.4-2.4 7-7z M19 14.5c.3 1.8.9 2.4 2.7 2.7-1.8.3-2.4.9-2.7 2.7-.3-1.8-.9-2.4-2.7-2.7 1.8-.3 2.4-.9 2.7-2.7z", false, false, 1.5f, null, 40));
        }
    }
}
