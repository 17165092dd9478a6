package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/** The theme root: the light or the dark look, following the system. */
@Composable
fun AppTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val scheme = if (dark) {
        darkColorScheme(primary = Color(0xFF7FB3FF), background = Color(0xFF101418), surface = Color(0xFF181D23))
    } else {
        lightColorScheme(primary = Color(0xFF1F5FBF), background = Color(0xFFF7F8FA), surface = Color.White)
    }
    MaterialTheme(colorScheme = scheme, content = content)
}

/** Page gaps. */
object Spacing {
    val horizontal = 16.dp
    val vertical = 8.dp
    val gap = 12.dp
}

/** The window's size in dp. */
@Composable
fun screenSize(): DpSize {
    val c = LocalConfiguration.current
    return DpSize(c.screenWidthDp.dp, c.screenHeightDp.dp)
}

object KitIcons {
    val Settings: ImageVector get() = Icons.Default.Settings
    val Back: ImageVector get() = Icons.Default.ArrowBack
}

/** A screen's title row, with an optional back arrow and trailing actions. */
@Composable
fun TopBar(title: String, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {}) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) IconAction(onBack, "Back", icon = KitIcons.Back)
        Text(
            title,
            Modifier.weight(1f).padding(horizontal = 8.dp),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
        )
        actions()
    }
}

/** An icon button whose label is read out. */
@Composable
fun IconAction(onClick: () -> Unit, label: String, modifier: Modifier = Modifier, icon: ImageVector) {
    IconButton(onClick, modifier) { Icon(icon, contentDescription = label) }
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
    val scheme = MaterialTheme.colorScheme
    val (bg, fg) = when (level) {
        MessageLevel.Info -> scheme.secondaryContainer to scheme.onSecondaryContainer
        MessageLevel.Warning -> scheme.errorContainer to scheme.onErrorContainer
    }
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(bg).padding(start = 12.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(message, Modifier.weight(1f).padding(vertical = 10.dp), color = fg, style = MaterialTheme.typography.bodySmall)
        if (actionLabel != null && onAction != null) TextButton(onAction) { Text(actionLabel) }
    }
}

/** A scrolling row of labels, one selected. */
@Composable
fun NavStrip(labels: List<String>, selected: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        labels.forEachIndexed { i, label ->
            val on = i == selected
            Text(
                label,
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (on) scheme.primary else scheme.surfaceVariant)
                    .semantics { this.selected = on; role = Role.Tab }
                    .clickable { onSelect(i) }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                color = if (on) scheme.onPrimary else scheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/** Shows page [page] of [count], moving there when [page] changes. */
@Composable
fun TabPages(page: Int, count: Int = 4, content: @Composable (Int) -> Unit) {
    val state = rememberPagerState(initialPage = page) { count }
    LaunchedEffect(page) { if (state.currentPage != page) state.animateScrollToPage(page) }
    HorizontalPager(state, Modifier.fillMaxSize(), userScrollEnabled = false, beyondViewportPageCount = 0) { index ->
        Box(Modifier.fillMaxSize()) { content(index) }
    }
}
