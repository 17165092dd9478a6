/*
 * Turns the base specs of TypeScale into Compose TextStyle values for one font setup and one size
 * multiplier. The constructor builds the twelve named styles once through buildStyle, and
 * styleByName builds a style on demand for a smaller set of role names. buildStyle multiplies
 * size, line height and tracking by the scale, halves tracking for larger sizes, and may swap the
 * default family for a size-specific one from FontCache.
 */
package app.ui;

import java.util.HashMap;

import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;
import kotlin.Result;
import kotlin.ResultKt;

public final class TypographyScale {

    public final FontFamily displayFont;

    public final FontFamily bodyFont;

    public final FontFamily accentFont;

    /**
     * Multiplier applied to size, line height and letter spacing, but not to the size used for
     * tracking and font bucketing.
     */
    public final float scale;

    public final TextStyle largeTitle;

    public final TextStyle title1;

    public final TextStyle title2;

    public final TextStyle title3;

    public final TextStyle headline;

    public final TextStyle bodyLarge;

    public final TextStyle callout;

    public final TextStyle subhead;

    public final TextStyle footnote;

    public final TextStyle caption1;

    public final TextStyle caption2;

    public final TextStyle sectionHeader;

    public TypographyScale(FontFamily displayFont, FontFamily bodyFont, FontFamily accentFont, float scale) {
        this.displayFont = displayFont;
        this.bodyFont = bodyFont;
        this.accentFont = accentFont;
        this.scale = scale;
        // The display font covers largeTitle through headline, the accent font only caption2, and
        // the body font everything else.
        this.largeTitle = buildStyle(TypeScale.largeTitle, displayFont);
        this.title1 = buildStyle(TypeScale.title1, displayFont);
        this.title2 = buildStyle(TypeScale.title2, displayFont);
        this.title3 = buildStyle(TypeScale.title3, displayFont);
        this.headline = buildStyle(TypeScale.headline, displayFont);
        this.bodyLarge = buildStyle(TypeScale.bodyLarge, bodyFont);
        this.callout = buildStyle(TypeScale.callout, bodyFont);
        this.subhead = buildStyle(TypeScale.subhead, bodyFont);
        this.footnote = buildStyle(TypeScale.footnote, bodyFont);
        this.caption1 = buildStyle(TypeScale.caption1, bodyFont);
        this.caption2 = buildStyle(TypeScale.caption2, accentFont);
        this.sectionHeader = buildStyle(TypeScale.sectionHeader, bodyFont);
    }

    /**
     * Returns null for any name outside the nine roles below, including field names such as
     * largeTitle; a null name throws in the string switch.
     */
    public final TextStyle styleByName(String name) {
        TypeSpec spec;
        TypeSpec base = TypeScale.largeTitle;
        switch (name) {
            case "display":
                spec = TypeScale.title1;
                break;
            case "label":
                // Label and button have no shared constant and get a fresh spec on each call.
                spec = new TypeSpec(13.0f, 18.0f, -0.04f, 500);
                break;
            case "button":
                spec = new TypeSpec(16.0f, 20.0f, -0.18f, 600);
                break;
            case "heading":
                spec = TypeScale.headline;
                break;
            case "title":
                spec = TypeScale.title3;
                break;
            case "body":
                spec = TypeScale.callout;
                break;
            case "secondary":
                spec = TypeScale.footnote;
                break;
            case "caption":
                spec = TypeScale.caption1;
                break;
            case "bodySmall":
                spec = TypeScale.footnote;
                break;
            default:
                spec = null;
                break;
        }
        if (spec == null) {
            return null;
        }
        FontFamily font;
        // Font choice follows the role, not the spec, so body, secondary and caption use bodyFont
        // while reusing the callout, footnote and caption1 specs.
        switch (name) {
            case "heading":
            case "title":
            case "display":
                font = this.displayFont;
                break;
            case "button":
            case "label":
                font = this.accentFont;
                break;
            default:
                font = this.bodyFont;
                break;
        }
        return buildStyle(spec, font);
    }

    public final TextStyle buildStyle(TypeSpec spec, FontFamily fontFamily) {
        FontFamily font = fontFamily;
        // Example: with scale 1.2, callout's 16 becomes 19.2 sp and its 21 line height becomes
        // 25.2 sp.
        float scaledSize = spec.size * this.scale;
        long fontSize = TextUnitKt.getSp(scaledSize);
        long lineHeight = TextUnitKt.getSp(spec.lineHeight * this.scale);
        FontWeight weight = new FontWeight(spec.weight);
        TypeSpec base = TypeScale.largeTitle;
        // Tracking and the font bucket both use this unscaled size, so the scale never moves a
        // style into another bucket. Halving starts at 17: headline's -0.22 becomes -0.11, while
        // footnote at 13 keeps -0.04.
        float size = spec.size;
        // Larger sizes use half the tracking.
        float tracking = TypeScale.roundTextSize(size) <= 14 ? spec.letterSpacing : spec.letterSpacing * 0.5f;
        long letterSpacing = TextUnitKt.getSp(tracking * this.scale);
        HashMap cache = FontCache.cache;
        // The family is swapped for a size-specific one only when the caller passed the default
        // family. An exception from the lookup is caught, and a Result.Failure result keeps the
        // passed font.
        if (fontFamily != null && fontFamily == FontCache.defaultFamily.getValue()) {
            Object result;
            try {
                result = FontCache.familyForSize(TypeScale.roundTextSize(size));
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            font = (FontFamily) (result instanceof Result.Failure ? font : result);
        }
        // Sizes arrive as packed sp values from getSp, together with the weight built from
        // spec.weight.
        return ComposeJvm.textStyle(fontSize, weight, font, letterSpacing, lineHeight);
    }
}
