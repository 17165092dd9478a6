package `fun`.harshit.studymarkets.ui

import android.view.View
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

/** The app-wide "refresh now" signal: screens key their loads on [tick]. */
object RefreshBus {
    var tick by mutableIntStateOf(0)
        private set

    fun poke() { tick++ }
}

/** Pull-to-refresh around [content]; the pull only calls [onRefresh]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PullRefresh(onRefresh: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    PullToRefreshBox(isRefreshing = false, onRefresh = onRefresh, modifier = modifier) { content() }
}

/** The pull's action on [state]. */
@OptIn(ExperimentalMaterial3Api::class)
fun refresh(state: PullToRefreshState): Any = TODO("#7")

/** A tap at [offset] on a pinch-and-pan surface: runs the latest tap action [holder] holds. */
@JvmName("onTransform")
fun onTransform(holder: State<(Offset) -> Unit>, offset: Offset?): Any = TODO("#7")

/** [content] in the colours that [scheme] makes of the current ones. [changed]: the restart lambda's flags. */
@Composable
fun themedContent(scheme: (ColorScheme) -> ColorScheme, content: @Composable () -> Unit, changed: Int): Any = TODO("#7")

/** [content] keyed on [keys]: its remembered state starts afresh when they change. */
@Composable
fun keyedContent(keys: Array<Any?>, content: @Composable () -> Unit, changed: Int): Any = TODO("#7")

/** Saves a picture of [view] on [scope]; [busy] while it runs, then says where in [message]. */
fun handleView(scope: CoroutineScope, busy: MutableState<Boolean>, view: View, message: MutableState<String?>): Any = TODO("#7")

/** The kit's loading row. */
@Composable
fun recomposeKitItem(changed: Int): Any = TODO("#7")
