package `fun`.harshit.studymarkets.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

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
