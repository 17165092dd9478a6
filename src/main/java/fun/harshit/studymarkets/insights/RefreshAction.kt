/*
 * Refresh icon button; each tap raises the shared reload counter by one, giving readers of that
 * state a new value.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import app.ui.IconAction
import app.ui.KitIcons

@Composable fun RefreshAction(reload: MutableIntState) = IconAction({ reload.intValue = reload.intValue + 1 }, "Refresh", icon = KitIcons.refresh)
