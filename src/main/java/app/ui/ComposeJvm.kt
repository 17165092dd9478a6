@file:JvmName("ComposeJvm")

package app.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** Sets the semantics role; from Java, [role] is Role's int value (Role.Button is 0). */
@JvmName("setRole")
fun setRole(receiver: SemanticsPropertyReceiver, role: Role) {
    receiver.role = role
}

/** Sets the layer's compositing strategy; from Java, its int value (Offscreen is 1). */
@JvmName("setCompositingStrategy")
fun setCompositingStrategy(scope: GraphicsLayerScope, strategy: CompositingStrategy) {
    scope.compositingStrategy = strategy
}

/** [dp] in pixels of [density]. */
@JvmName("toPx")
fun toPx(density: Density, dp: Dp): Float = with(density) { dp.toPx() }

/** The size of the area [scope] draws in. */
@JvmName("getSize")
fun getSize(scope: DrawScope): Size = scope.size

/** The width of [size]. */
@JvmName("getWidth")
fun getWidth(size: Size): Float = size.width

/** The height of [size]. */
@JvmName("getHeight")
fun getHeight(size: Size): Float = size.height

/** A stroke of [width] pixels with the default miter, cap and join. */
@JvmName("stroke")
fun stroke(width: Float): Stroke = Stroke(width = width)

/** Draws a rounded rectangle over the whole of [scope]. */
@JvmName("drawRoundRect")
fun drawRoundRect(scope: DrawScope, color: Color, cornerRadius: CornerRadius, style: DrawStyle) {
    scope.drawRoundRect(color, cornerRadius = cornerRadius, style = style)
}

/** Fills the whole of [scope] with [brush]. */
@JvmName("drawRect")
fun drawRect(scope: DrawScope, brush: Brush) {
    scope.drawRect(brush)
}

/** A top-to-bottom gradient over [colors]. */
@JvmName("verticalGradient")
fun verticalGradient(colors: List<Color>): Brush = Brush.verticalGradient(colors)

/** A radial gradient over [colors] around [center]. */
@JvmName("radialGradient")
fun radialGradient(colors: List<Color>, center: Offset, radius: Float): Brush =
    Brush.radialGradient(colors, center, radius)

/** [color] with its alpha set to [alpha]. */
@JvmName("copy")
fun copy(color: Color, alpha: Float): Color = color.copy(alpha = alpha)

/** The fully transparent colour. */
@JvmName("transparent")
fun transparent(): Color = Color.Transparent

/** [color] as a boxed object, for lists of colours. */
@JvmName("box")
fun box(color: Color): Color? = color

/** The colour held by a boxed [color]. */
@JvmName("unbox")
fun unbox(color: Color?): Color = color!!

/** A text style with the given size, weight, family, tracking and line height. */
@JvmName("textStyle")
fun textStyle(
    fontSize: TextUnit,
    fontWeight: FontWeight,
    fontFamily: FontFamily?,
    letterSpacing: TextUnit,
    lineHeight: TextUnit,
): TextStyle = TextStyle(
    fontSize = fontSize,
    fontWeight = fontWeight,
    fontFamily = fontFamily,
    letterSpacing = letterSpacing,
    lineHeight = lineHeight,
)
