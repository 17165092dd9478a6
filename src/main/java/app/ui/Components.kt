@file:JvmName("Components")
@file:Suppress("UNCHECKED_CAST")

package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.animation.core.tween
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/** The look of a button: filled in the primary colour, tonal, or text only. */
enum class ThemeVariant { Primary, Tonal, Ghost }

/** The ink that reads on [color]; accent ink on a transparent one. */
fun contentOn(color: Color): Color = when {
    color.alpha == 0f -> appTheme().accent
    color.luminance() > 0.4f -> Color(0xFF111418)
    else -> Color.White
}

/** A button filled with [color], its label in the ink that reads on it; dimmed when not [enabled]. */
@Composable
@JvmName("button")
fun button(label: String, onClick: () -> Unit, enabled: Boolean, color: Color, modifier: Modifier) {
    Box(
        modifier
            .heightIn(min = 40.dp)
            .clip(Corners.control)
            .background(if (enabled) color else color.copy(alpha = color.alpha * 0.4f))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = Spacing.lg, vertical = Spacing.sm),
        contentAlignment = Alignment.Center,
    ) {
        val ink = contentOn(color)
        Text(label, color = if (enabled) ink else ink.copy(alpha = 0.5f), maxLines = 1, style = appTheme().type.label)
    }
}

/** The app's button in one of its [variant]s. */
@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ThemeVariant = ThemeVariant.Primary,
    enabled: Boolean = true,
) {
    val look = appTheme()
    val color = when (variant) {
        ThemeVariant.Primary -> look.primary
        ThemeVariant.Tonal -> look.selectedSurface
        ThemeVariant.Ghost -> Color.Transparent
    }
    button(text, onClick, enabled, color, modifier)
}

/** An icon button whose label is read out. */
@Composable
fun IconAction(onClick: () -> Unit, label: String, modifier: Modifier = Modifier, icon: ImageVector) {
    IconButton(onClick, modifier) { KitIcon(icon, label, tint = appTheme().ink) }
}

/** A card's surface, border and inner padding, as a modifier. */
fun Modifier.panel(): Modifier {
    val look = appTheme()
    return clip(Corners.card).background(look.surface).drawBehind(UiActionDispatcher(16) as DrawScope.() -> Unit).padding(Spacing.md)
}

/** A card; pressable when [onClick] is given. */
@Composable
fun AppCard(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    val base = modifier.fillMaxWidth().clip(Corners.card)
    Column((if (onClick != null) base.clickable(role = Role.Button, onClick = onClick) else base).panel(), content = content)
}

/**
 * A pressable tile read out as [description]: [level] 1 and above sit on the raised surface, and
 * [accent] colours its border.
 */
@Composable
fun TileCard(
    onClick: () -> Unit,
    description: String,
    modifier: Modifier = Modifier,
    level: Int = 0,
    accent: Color? = null,
    onClickLabel: String? = null,
    content: @Composable () -> Unit,
) {
    val look = appTheme()
    Box(
        modifier
            .clip(Corners.card)
            .background(if (level > 0) look.raisedSurface else look.surface)
            .border(Borders.width, accent ?: look.border, Corners.card)
            .clickable(onClickLabel = onClickLabel, role = Role.Button, onClick = onClick)
            .semantics { contentDescription = description }
            .padding(Spacing.md),
    ) { content() }
}

/**
 * Turns over to [back] while [flipped], else to [front], about the vertical axis or, when
 * [vertical], the horizontal one; [description] is read for either face.
 */
@Composable
fun FlipCard(
    flipped: Boolean,
    front: @Composable () -> Unit,
    back: @Composable () -> Unit,
    description: String? = null,
    vertical: Boolean = false,
) {
    val angle by animateFloatAsState(if (flipped) 180f else 0f, Motion.tween(360), label = "flip")
    Box(
        Modifier.fillMaxWidth()
            .then(if (description != null) Modifier.semantics { contentDescription = description } else Modifier)
            .graphicsLayer {
                // Past the half turn the back shows, turned once more so it reads the right way.
                val turn = if (angle > 90f) angle - 180f else angle
                if (vertical) rotationX = turn else rotationY = turn
                cameraDistance = 12f * density
            },
    ) {
        if (angle > 90f) back() else front()
    }
}

/** A calm notice for an empty place, with an optional action. */
@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    message: String? = null,
    icon: ImageVector? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val look = appTheme()
    Column(
        modifier.fillMaxWidth().padding(vertical = Spacing.xl, horizontal = Spacing.lg),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (icon != null) KitIcon(icon, null, tint = look.inkMuted, size = 32.dp)
        Text(title, color = look.ink, textAlign = TextAlign.Center, style = look.type.title)
        if (message != null) Text(message, color = look.inkMuted, textAlign = TextAlign.Center, style = look.type.small)
        if (actionLabel != null && onAction != null) AppButton(actionLabel, onAction, variant = ThemeVariant.Tonal)
    }
}

/** A failure, told in [message] under [title], with a retry when [onRetry] is given. */
@Composable
fun ErrorState(message: String, modifier: Modifier = Modifier, onRetry: (() -> Unit)? = null, title: String = "Something went wrong") {
    val look = appTheme()
    AppCard(modifier) {
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalAlignment = Alignment.CenterVertically) {
            KitIcon(KitIcons.invalidation, null, tint = look.warn)
            Text(title, color = look.ink, style = look.type.title)
        }
        Text(message, Modifier.padding(top = Spacing.xs), color = look.inkMuted, style = look.type.small)
        if (onRetry != null) AppButton("Try again", onRetry, Modifier.padding(top = Spacing.sm), ThemeVariant.Tonal)
    }
}

/** Grey bars that pulse while content loads ([lines] of them), in a card when [card]. */
@Composable
fun LoadingSkeleton(modifier: Modifier = Modifier, lines: Int = 3, card: Boolean = false, compact: Boolean = false) {
    val look = appTheme()
    val pulse: State<Float>? = if (LiteMode.local.current) {
        null
    } else {
        rememberInfiniteTransition(label = "skeleton").animateFloat(
            0.45f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "pulse",
        )
    }
    @Suppress("UNCHECKED_CAST")
    val layer = ScaleApplyLambda(pulse, 0) as GraphicsLayerScope.() -> Unit
    Column(
        (if (card) modifier.fillMaxWidth().panel() else modifier.fillMaxWidth())
            .semantics(properties = UiActionDispatcher(3) as SemanticsPropertyReceiver.() -> Unit)
            .graphicsLayer(layer),
        verticalArrangement = Arrangement.spacedBy(if (compact) Spacing.xs else Spacing.sm),
    ) {
        repeat(lines) { i ->
            Box(
                Modifier.fillMaxWidth(if (i == lines - 1) 0.6f else 1f)
                    .height(if (compact) 10.dp else 14.dp)
                    .clip(Corners.bar)
                    .background(look.raisedSurface),
            )
        }
    }
}

/**
 * How old the data is ("Updated 5 min ago", or [label]), in the warning colour when [stale]; [nowMs]
 * 0 means now. Pressing it refreshes when [onRefresh] is given.
 */
@Composable
fun StaleBadge(fetchedAt: Long, label: String? = null, nowMs: Long = 0L, stale: Boolean = false, onRefresh: (() -> Unit)? = null) {
    val look = appTheme()
    val now = if (nowMs > 0L) nowMs else System.currentTimeMillis()
    val minutes = ((now - fetchedAt) / 60_000L).coerceAtLeast(0L)
    val age = when {
        minutes < 1L -> "just now"
        minutes < 60L -> "$minutes min ago"
        minutes < 1440L -> "${minutes / 60L} h ago"
        else -> "${minutes / 1440L} d ago"
    }
    val text = label ?: if (stale) "Outdated, updated $age" else "Updated $age"
    Text(
        text,
        (if (onRefresh != null) Modifier.pressable(onRefresh, Corners.pill) else Modifier)
            .background((if (stale) look.warn else look.inkMuted).copy(alpha = 0.14f), Corners.pill)
            .padding(horizontal = Spacing.sm, vertical = Spacing.xxs),
        color = if (stale) look.warn else look.inkMuted,
        maxLines = 1,
        style = look.type.caption.merge(tabularFigures()),
    )
}

/** Muted small text: a hint, a note or a caption. */
@Composable
fun HintText(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = appTheme().inkMuted, style = appTheme().type.small)
}

/** A section heading with optional content at its end. */
@Composable
fun SectionTitle(
    text: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier
            .fillMaxWidth()
            .padding(top = Spacing.md)
            .semantics(properties = UiActionDispatcher(4) as SemanticsPropertyReceiver.() -> Unit),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the title the space left after the trailing content is measured, so
        // trailing keeps its natural width.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = appTheme().ink,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = appTheme().type.title,
        )
        trailing?.invoke()
    }
}

/** A one-line divider. */
@Composable
fun Hairline(modifier: Modifier = Modifier) {
    Box(
        modifier
            .fillMaxWidth()
            .height(Borders.width)
            .background(appTheme().border),
    )
}

/** The divider between rows of a list. */
@Composable
@JvmName("separator")
fun separator() {
    Hairline(Modifier.padding(vertical = Spacing.xs))
}

/**
 * A field that shows [value] (or [placeholder]) under [label], with [supportingText] below, a clear
 * button when [onClear] is given and [trailingContent] at its end.
 */
@Composable
@JvmName("inputField")
fun inputField(
    label: String,
    value: String,
    modifier: Modifier,
    placeholder: String?,
    supportingText: String?,
    onClear: (() -> Unit)?,
    trailingContent: (@Composable () -> Unit)?,
) {
    val look = appTheme()
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Spacing.xxs)) {
        Text(label, color = look.inkMuted, style = look.type.label)
        Row(
            Modifier.fillMaxWidth().heightIn(min = Sizes.rowMin).clip(Corners.control)
                .border(Borders.width, look.border, Corners.control).padding(start = Spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                value.ifEmpty { placeholder ?: "" },
                Modifier.weight(1f),
                color = if (value.isEmpty()) look.inkMuted else look.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = look.type.body,
            )
            if (onClear != null && value.isNotEmpty()) {
                IconButton(onClear, Modifier.semantics(properties = UiActionDispatcher(1) as SemanticsPropertyReceiver.() -> Unit)) {
                    KitIcon(Icons.Default.Close, null, tint = look.inkMuted)
                }
            }
            trailingContent?.invoke()
        }
        if (supportingText != null) Text(supportingText, color = look.inkMuted, style = look.type.caption)
    }
}

/** An editable text field; it takes the focus on entry when [autoFocus]. */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    singleLine: Boolean = true,
    autoFocus: Boolean = false,
) {
    val focus = remember { FocusRequester() }
    OutlinedTextField(
        value,
        onValueChange,
        modifier.focusRequester(focus),
        textStyle = appTheme().type.body,
        placeholder = placeholder?.let { { Text(it, style = appTheme().type.body) } },
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions.Default,
        shape = Corners.control,
    )
    if (autoFocus) LaunchedEffect(Unit) { focus.requestFocus() }
}

/** A bottom sheet with an optional [title]; it closes through [onDismiss]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Sheet(onDismiss: () -> Unit, title: String?, content: @Composable ColumnScope.() -> Unit) {
    ModalBottomSheet(onDismiss, containerColor = appTheme().surface, contentColor = appTheme().ink) {
        Column(Modifier.fillMaxWidth().padding(start = Spacing.lg, end = Spacing.lg, bottom = Spacing.xl)) {
            if (title != null) Text(title, Modifier.padding(bottom = Spacing.sm), style = appTheme().type.title)
            content()
        }
    }
}

/** A screen's title row, with an optional back arrow and trailing actions. */
@Composable
fun TopBar(title: String, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {}) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Spacing.sm, vertical = Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) IconAction(onBack, "Back", icon = KitIcons.back)
        Text(
            title,
            Modifier.weight(1f).padding(horizontal = Spacing.sm).semantics(properties = UiActionDispatcher(5) as SemanticsPropertyReceiver.() -> Unit),
            color = appTheme().ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = appTheme().type.headline,
        )
        actions()
    }
}

enum class MessageLevel { Info, Warning }

/** A tinted message with an optional action. */
@Composable
fun NoticeBanner(
    message: String,
    modifier: Modifier = Modifier,
    level: MessageLevel = MessageLevel.Info,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val look = appTheme()
    val tint = if (level == MessageLevel.Warning) look.warn else look.accent
    Row(
        modifier.fillMaxWidth().clip(Corners.card).background(tint.copy(alpha = 0.14f))
            .border(Borders.width, tint.copy(alpha = 0.4f), Corners.card).padding(start = Spacing.md, end = Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(message, Modifier.weight(1f).padding(vertical = 10.dp), color = look.ink, style = look.type.small)
        if (actionLabel != null && onAction != null) {
            TextButton(onAction) { Text(actionLabel, color = look.accent, style = look.type.label) }
        }
    }
}

/** A full screen on the look's background. */
@Composable
fun Screen(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.fillMaxSize().background(appTheme().background).drawBehind(UiActionDispatcher(21) as DrawScope.() -> Unit), content = content)
}

/** A titled group of settings or facts in a card, with an optional [description]. */
@Composable
fun Section(title: String, modifier: Modifier = Modifier, description: String? = null, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.fillMaxWidth()) {
        SectionTitle(title, Modifier.padding(bottom = Spacing.sm))
        AppCard {
            if (description != null) HintText(description, Modifier.padding(bottom = Spacing.sm))
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                androidx.compose.runtime.CompositionLocalProvider(ScreenLocals.current provides title) { content() }
            }
        }
    }
}

/** The closing block of a page, set off by a divider. */
@Composable
fun StickyFooter(content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Hairline()
        Column(Modifier.fillMaxWidth().padding(top = Spacing.sm), content = content)
    }
}

/** Labelled values in a grid of [columns]. */
@Composable
fun StatGrid(items: List<Pair<String, String>>, modifier: Modifier = Modifier, columns: Int = 2) {
    val look = appTheme()
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        items.chunked(columns).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                row.forEach { (label, value) ->
                    Column(Modifier.weight(1f)) {
                        Text(label, color = look.inkMuted, maxLines = 1, overflow = TextOverflow.Ellipsis, style = look.type.caption)
                        Text(value, color = look.ink, maxLines = 1, overflow = TextOverflow.Ellipsis, style = look.type.body.merge(tabularFigures()))
                    }
                }
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** Keeps content to a readable width, centred. */
@Composable
fun MaxContentWidth(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) { content() }
    }
}

/**
 * Two panes side by side on a wide window, the first taking [firstFraction] of the width; on a
 * narrow one, the second pane while [showSecond], else the first.
 */
@Composable
fun twoPaneLayout(
    showSecond: Boolean,
    first: @Composable () -> Unit,
    second: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    firstFraction: Float = 0.4f,
) {
    if (screenSize().width >= 600.dp) {
        Row(modifier, horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
            Box(Modifier.weight(firstFraction)) { first() }
            Box(Modifier.weight(1f - firstFraction)) { second() }
        }
    } else {
        Box(modifier) { if (showSecond) second() else first() }
    }
}

/** The window's size in dp. */
@Composable
fun screenSize(): DpSize {
    val c = LocalConfiguration.current
    return DpSize(c.screenWidthDp.dp, c.screenHeightDp.dp)
}

/** Pressable in [shape] with the given [role]; [label] says what pressing does. */
fun Modifier.pressable(
    onClick: () -> Unit,
    shape: Shape = Corners.control,
    role: Role? = Role.Button,
    enabled: Boolean = true,
    label: String? = null,
): Modifier = clip(shape).clickable(enabled = enabled, onClickLabel = label, role = role, onClick = onClick)
