@file:JvmName("Themes")

package app.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The app's text roles, from the largest to the smallest. */
class TypeRoles(
    val headline: TextStyle,
    val title: TextStyle,
    val body: TextStyle,
    val small: TextStyle,
    val label: TextStyle,
    val caption: TextStyle,
    /** A big number. */
    val figure: TextStyle,
    /** A short result that should stand out in running text. */
    val emphasis: TextStyle,
)

/** How corners are drawn: [style] "rounded" or "continuous", with the card radius [corner]. */
class ShapeSpec(val style: String, @get:JvmName("getCorner") val corner: Dp)

/** Whether the screen background is plain or the full gradient with glows. */
enum class Backdrop { Plain, Full }

/**
 * One look of the app: its name, where it comes from ([theme] is "default" for the app's own), its
 * colour roles, text roles and shapes. Java reads the fields it draws with.
 */
class ThemeSpec(
    val name: String,
    val theme: String,
    val isDark: Boolean,
    val background: Color,
    val surface: Color,
    val raisedSurface: Color,
    val selectedSurface: Color,
    val ink: Color,
    val inkMuted: Color,
    @get:JvmName("getBorder") val border: Color,
    val accent: Color,
    @get:JvmName("getPrimary") val primary: Color,
    @get:JvmName("getSecondary") val secondary: Color,
    val up: Color,
    val down: Color,
    val warn: Color,
    /** Series and accent colours in order; at least seven. */
    @JvmField val accents: List<Color>,
    @JvmField val gradient: List<Color>,
    @JvmField val glowAlpha: Float,
    @JvmField val backdrop: Backdrop,
    @JvmField val shapes: ShapeSpec,
    val type: TypeRoles,
)

/** The text roles, built by the type scale from the default family. */
private fun textRoles(): TypeRoles {
    val family = FontCache.defaultFamily.value
    val scale = TypographyScale(family, family, family, 1f)
    return TypeRoles(
        headline = scale.styleByName("title")!!,
        title = scale.styleByName("heading")!!,
        body = scale.styleByName("body")!!,
        small = scale.styleByName("bodySmall")!!,
        label = scale.styleByName("label")!!,
        caption = scale.styleByName("caption")!!,
        figure = scale.styleByName("display")!!,
        emphasis = scale.styleByName("button")!!,
    )
}

/** The app's own light look. */
val LightLook = ThemeSpec(
    name = "Light", theme = "default", isDark = false,
    background = Color(0xFFF4F6F9), surface = Color(0xFFFFFFFF), raisedSurface = Color(0xFFEEF1F5),
    selectedSurface = Color(0xFFE1E9F6), ink = Color(0xFF14181D), inkMuted = Color(0xFF586270),
    border = Color(0xFFD3D9E1), accent = Color(0xFF1D5EC0), primary = Color(0xFF1D5EC0),
    secondary = Color(0xFF7449BD), up = Color(0xFF0E7F53), down = Color(0xFFC3362B), warn = Color(0xFFA8640A),
    accents = listOf(
        Color(0xFF1D5EC0), Color(0xFFD9731A), Color(0xFF7449BD), Color(0xFF0E7F53),
        Color(0xFFC3362B), Color(0xFF0B8587), Color(0xFFAD4596),
    ),
    gradient = listOf(Color(0xFFF4F6F9), Color(0xFFE9EEF6)), glowAlpha = 0.6f, backdrop = Backdrop.Full,
    shapes = ShapeSpec("rounded", 12.dp), type = textRoles(),
)

/** The app's own dark look. */
val DarkLook = ThemeSpec(
    name = "Dark", theme = "default", isDark = true,
    background = Color(0xFF0E1216), surface = Color(0xFF161B21), raisedSurface = Color(0xFF1D232A),
    selectedSurface = Color(0xFF25303C), ink = Color(0xFFE7EBF0), inkMuted = Color(0xFF9AA5B2),
    border = Color(0xFF2D353F), accent = Color(0xFF7DB1FF), primary = Color(0xFF7DB1FF),
    secondary = Color(0xFFB49BFF), up = Color(0xFF3ECB8C), down = Color(0xFFFF6B5F), warn = Color(0xFFF0B23E),
    accents = listOf(
        Color(0xFF7DB1FF), Color(0xFFFFA552), Color(0xFFB49BFF), Color(0xFF3ECB8C),
        Color(0xFFFF6B5F), Color(0xFF4FD1D3), Color(0xFFF08AD8),
    ),
    gradient = listOf(Color(0xFF0E1216), Color(0xFF131A22)), glowAlpha = 0.8f, backdrop = Backdrop.Full,
    shapes = ShapeSpec("rounded", 12.dp), type = textRoles(),
)

/**
 * The look in force; AppTheme sets it as it composes, so plain code such as a DrawScope can read
 * it too. A change of look (day or night) recreates the activity, which composes it anew.
 */
@Volatile
private var applied = LightLook

/**
 * The look in force. It is the look the Keel launcher would share; Keel is not here, so the app's
 * own default look stands, light or dark as the system asks. Java calls it `Themes.current()`.
 */
@JvmName("current")
fun appTheme(): ThemeSpec = applied

/** The theme root: the light or the dark look, following the system. */
@Composable
fun AppTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val look = if (dark) DarkLook else LightLook
    applied = look
    val context = LocalContext.current
    MotionPrefs.read(context)
    LiteMode.read(context)
    val scheme = if (dark) {
        darkColorScheme(
            primary = look.primary, secondary = look.secondary, background = look.background,
            surface = look.surface, surfaceVariant = look.raisedSurface, onBackground = look.ink,
            onSurface = look.ink, onSurfaceVariant = look.inkMuted, outline = look.border, error = look.down,
        )
    } else {
        lightColorScheme(
            primary = look.primary, secondary = look.secondary, background = look.background,
            surface = look.surface, surfaceVariant = look.raisedSurface, onBackground = look.ink,
            onSurface = look.ink, onSurfaceVariant = look.inkMuted, outline = look.border, error = look.down,
        )
    }
    MaterialTheme(colorScheme = scheme) {
        CompositionLocalProvider(
            LocalContentColor provides look.ink,
            LocalTextStyle provides look.type.body,
            LiteMode.local provides LiteMode.isOn(),
            content = content,
        )
    }
}

/** A text style with tabular figures, so numbers line up in columns. */
fun tabularFigures(): TextStyle = TextStyle(fontFeatureSettings = "tnum")

/** The colour of a percentage change: up for zero and above, down below, muted when unknown. */
fun pctColor(value: Double?): Color = when {
    value == null -> appTheme().inkMuted
    value >= 0.0 -> appTheme().up
    else -> appTheme().down
}

/** The spacing scale, in steps of [unit]. */
object Spacing {
    @JvmStatic @get:JvmName("getUnit") val unit: Dp = 4.dp
    val xxs = unit / 2
    val xs = unit
    val sm = unit * 2
    val md = unit * 3
    val lg = unit * 4
    val xl = unit * 6
}

/** Fixed sizes. */
object Sizes {
    val dot = 8.dp
    val icon = 20.dp
    val touchTarget = 48.dp
    val chip = 36.dp
    val rowMin = 44.dp
    val bar = 8.dp
    val yearLabel = 32.dp
    /** A chart's lower panel. */
    val panel = 48.dp
    val rsiPanel = 56.dp
}

/** Corner shapes. */
object Corners {
    val pill = RoundedCornerShape(50)
    val bar = RoundedCornerShape(2.dp)
    val control = RoundedCornerShape(8.dp)
    /** A card's corners, as the look in force shapes them. */
    val card get() = RoundedCornerShape(appTheme().shapes.corner)
}

/**
 * A rectangle with continuous corners: each corner curve starts [smoothing] percent further along
 * the edge than a plain [radius] arc would, so edge and curve blend without a visible seam.
 */
fun SmoothShape(smoothing: Int, radius: Dp): Shape = object : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val r = with(density) { radius.toPx() } * (1f + smoothing / 100f)
        val e = minOf(r, size.width / 2f, size.height / 2f)
        val w = size.width
        val h = size.height
        val k = 0.2f * e
        return Outline.Generic(
            Path().apply {
                moveTo(e, 0f)
                lineTo(w - e, 0f)
                cubicTo(w - k, 0f, w, k, w, e)
                lineTo(w, h - e)
                cubicTo(w, h - k, w - k, h, w - e, h)
                lineTo(e, h)
                cubicTo(k, h, 0f, h - k, 0f, h - e)
                lineTo(0f, e)
                cubicTo(0f, k, k, 0f, e, 0f)
                close()
            },
        )
    }
}

/** Line widths. */
object Borders {
    @JvmStatic @get:JvmName("getWidth") val width: Dp = 1.dp
}

/** A size, line height and tracking in points, and a weight, of one text style. */
class TypeSpec(
    @JvmField val size: Float,
    @JvmField val lineHeight: Float,
    @JvmField val letterSpacing: Float,
    @JvmField val weight: Int,
)

/** The font family for each size bucket of [TypeScale.roundTextSize]; the app ships no fonts of its own. */
object FontCache {
    @JvmField val cache = HashMap<Int, FontFamily>()
    @JvmField val defaultFamily: Lazy<FontFamily> = lazy { FontFamily.Default }

    @JvmStatic
    fun familyForSize(size: Int): FontFamily = cache.getOrPut(size) { defaultFamily.value }
}
