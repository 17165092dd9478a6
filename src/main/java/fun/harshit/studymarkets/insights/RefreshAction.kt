package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import app.ui.AppTheme
import app.ui.TextBuilder

/**
 * Each press adds one to reload, so its value changes on every tap.
 */
@Composable fun RefreshAction(reload: MutableIntState) = TextBuilder.ActionButton({ reload.intValue = reload.intValue + 1 }, "Refresh", icon = AppTheme.refreshIcon())
