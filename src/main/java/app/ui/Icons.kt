package app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.VectorGroup
import androidx.compose.ui.graphics.vector.VectorNode
import androidx.compose.ui.graphics.vector.VectorPath
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The app's named icons. */
object KitIcons {
    val settings: ImageVector get() = Icons.Default.Settings
    val back: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
    val expandMore: ImageVector get() = Icons.Default.KeyboardArrowDown
    val expandLess: ImageVector get() = Icons.Default.KeyboardArrowUp
    val refresh: ImageVector get() = Icons.Default.Refresh
    val calendar: ImageVector get() = Icons.Default.DateRange
    val noServer: ImageVector get() = Icons.Default.Info
    val invalidation: ImageVector get() = Icons.Default.Warning
    val chart: ImageVector by lazy { IconSupplier(24).invoke() as ImageVector }
}

/** An icon of [size], tinted [tint]; a null [contentDescription] leaves it to the text beside it. */
@Composable
fun KitIcon(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = appTheme().ink,
    size: Dp = Sizes.icon,
) {
    Icon(icon, contentDescription, modifier.size(size), tint = tint)
}

/** The variants IconRegistry picks by ordinal: keep this order. */
enum class IconVariant { Regular, Mirrored, Fill, Rotated180 }

/** The variants of one drawing, each built on first use. */
class IconVectors(
    @JvmField val regular: Lazy<ImageVector>,
    @JvmField val mirrored: Lazy<ImageVector>,
    @JvmField val filled: Lazy<ImageVector>,
    @JvmField val rotated: Lazy<ImageVector>,
)

/** The drawings behind IconRegistry's specs, by spec name. */
object IconAssets {
    private fun set(regular: () -> ImageVector, filled: () -> ImageVector = regular): IconVectors {
        val base = lazy(regular)
        return IconVectors(base, lazy { base.value.redrawn(true, 0f) }, lazy(filled), lazy { base.value.redrawn(base.value.autoMirror, 180f) })
    }

    private fun drawn(kind: Int): () -> ImageVector = { IconSupplier(kind).invoke() as ImageVector }

    @JvmField
    val vectors: Lazy<Map<String, IconVectors>> = lazy {
        mapOf(
            "magnifying-glass" to set({ Icons.Default.Search }),
            "gear" to set({ Icons.Default.Settings }),
            "arrow-clockwise" to set({ Icons.Default.Refresh }),
            "dots-three" to set({ Icons.Default.MoreVert }),
            "list" to set({ Icons.Default.Menu }),
            "plus" to set({ Icons.Default.Add }),
            "x" to set({ Icons.Default.Close }),
            "caret-left" to set({ Icons.Default.KeyboardArrowLeft }),
            "check" to set({ Icons.Default.Check }),
            "pencil-simple" to set({ Icons.Default.Edit }),
            "trash" to set({ Icons.Default.Delete }),
            "share-network" to set({ Icons.Default.Share }),
            "paper-plane-tilt" to set({ Icons.Default.Send }),
            "lock" to set({ Icons.Default.Lock }),
            "bell" to set({ Icons.Default.Notifications }),
            "info" to set({ Icons.Default.Info }),
            "warning-circle" to set({ Icons.Default.Warning }),
            "user" to set({ Icons.Default.Person }),
            "star" to set({ Icons.Default.Star }),
            "calendar-blank" to set({ Icons.Default.DateRange }),
            "caret-down" to set({ Icons.Default.KeyboardArrowDown }),
            "caret-right" to set({ Icons.Default.KeyboardArrowRight }),
            "house" to set({ Icons.Default.Home }),
            "book-open" to set(drawn(9), drawn(7)),
            "chart-line-up" to set(drawn(24), drawn(23)),
            "bookmark-simple" to set(drawn(17)),
            // No drawing was given for these: one plain solid shape each.
            "microphone" to set({ IconFactory.icon("Mic", "M9 3h6v12H9z", true, false, 0f, null, 0) }),
            "clock" to set({ IconFactory.icon("Clock", "M12 3a9 9 0 1 0 0.01 0z", true, false, 0f, null, 0) }),
            "minus" to set({ IconRegistry.remove }),
        )
    }
}

/** Builds 24 by 24 icons from SVG path data. */
object IconFactory {
    private const val STROKE = 2f

    /**
     * The [path] filled, or stroked [stroke] wide; [extra] is stroked over it. In [defaults], bit 3
     * leaves [evenOdd] false, bit 4 the stroke at 2 and bit 5 [extra] out.
     */
    @JvmStatic
    fun icon(name: String, path: String, filled: Boolean, evenOdd: Boolean, stroke: Float, extra: String?, defaults: Int): ImageVector {
        val oddFill = evenOdd && defaults and 8 == 0
        val width = if (defaults and 16 != 0 || stroke <= 0f) STROKE else stroke
        val over = if (defaults and 32 != 0) null else extra
        val ink = SolidColor(Color.Black)
        return ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply {
            addPath(
                PathParser().parsePathString(path).toNodes(),
                pathFillType = if (oddFill) PathFillType.EvenOdd else PathFillType.NonZero,
                fill = if (filled) ink else null,
                stroke = if (filled) null else ink,
                strokeLineWidth = width,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
            if (over != null) {
                addPath(
                    PathParser().parsePathString(over).toNodes(),
                    stroke = ink,
                    strokeLineWidth = width,
                    strokeLineCap = StrokeCap.Round,
                    strokeLineJoin = StrokeJoin.Round,
                )
            }
        }.build()
    }
}

/** This drawing again, mirrored in right-to-left layouts when [autoMirror], turned by [rotation]. */
private fun ImageVector.redrawn(autoMirror: Boolean, rotation: Float): ImageVector =
    ImageVector.Builder(name, defaultWidth, defaultHeight, viewportWidth, viewportHeight, tintColor, tintBlendMode, autoMirror)
        .apply {
            addGroup(rotate = rotation, pivotX = viewportWidth / 2, pivotY = viewportHeight / 2)
            root.forEach { add(it) }
            clearGroup()
        }.build()

private fun ImageVector.Builder.add(node: VectorNode) {
    when (node) {
        is VectorPath -> addPath(
            node.pathData, node.pathFillType, node.name, node.fill, node.fillAlpha, node.stroke, node.strokeAlpha,
            node.strokeLineWidth, node.strokeLineCap, node.strokeLineJoin, node.strokeLineMiter,
            node.trimPathStart, node.trimPathEnd, node.trimPathOffset,
        )
        is VectorGroup -> {
            addGroup(
                node.name, node.rotation, node.pivotX, node.pivotY, node.scaleX, node.scaleY,
                node.translationX, node.translationY, node.clipPathData,
            )
            node.forEach { add(it) }
            clearGroup()
        }
    }
}
