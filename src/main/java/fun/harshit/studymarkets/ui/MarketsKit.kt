package `fun`.harshit.studymarkets.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import app.ui.Corners
import app.ui.Spacing
import app.ui.ThemeSpec
import app.ui.appTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** The app-wide "refresh now" signal: screens key their loads on [tick]. */
object RefreshBus {
    var tick by mutableIntStateOf(0)
        private set

    fun poke() { tick++ }
}

/** Pull-to-refresh around [content]: a pull past the threshold calls [onRefresh]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PullRefresh(onRefresh: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val state = rememberPullToRefreshState()
    @Suppress("UNCHECKED_CAST")
    val pulled = remember(state) { SingleArgCallable(state, 2) as () -> Boolean }
    PullToRefreshBox(isRefreshing = false, onRefresh = { if (pulled()) onRefresh() }, modifier = modifier, state = state) { content() }
}

/** Whether the pull on [state] went past the threshold, so that it refreshes. */
@OptIn(ExperimentalMaterial3Api::class)
fun pulledPastThreshold(state: PullToRefreshState): Any = state.distanceFraction >= 1f

/** A tap at [offset] on a pinch-and-pan surface: runs the latest tap action [holder] holds. */
@JvmName("onSurfaceTap")
fun onSurfaceTap(holder: State<(Offset) -> Unit>, offset: Offset?): Any {
    if (offset != null) holder.value(offset)
    return Unit
}

/**
 * Pinch with two fingers to zoom ([onZoom] gets the factor, above 1 when they spread), drag sideways
 * to pan ([onPan] gets the move in pixels) and tap ([onTap] gets where). Vertical drags are left to
 * the page, so it still scrolls and pulls to refresh over the chart.
 */
@Composable
fun Modifier.dsPinchPan(onZoom: (Float) -> Unit, onPan: (Float) -> Unit, onTap: (Offset) -> Unit): Modifier {
    val zoom = rememberUpdatedState(onZoom)
    val pan = rememberUpdatedState(onPan)
    val tap = rememberUpdatedState(onTap)
    @Suppress("UNCHECKED_CAST")
    val tapped = remember(tap) { StatsMapper(tap, 1) as (Offset) -> Unit }
    return pointerInput(Unit) {
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            do {
                val event = awaitPointerEvent()
                if (event.changes.count { it.pressed } >= 2) {
                    val factor = event.calculateZoom()
                    if (factor != 1f) zoom.value(factor)
                    event.changes.forEach { it.consume() }
                }
            } while (event.changes.any { it.pressed })
        }
    }.pointerInput(Unit) { detectHorizontalDragGestures { change, dx -> change.consume(); pan.value(dx) } }
        .pointerInput(Unit) { detectTapGestures(onTap = tapped) }
}

/** [content] on the background that [tone] picks from the look in force. [changed]: the restart lambda's flags. */
@Composable
fun themedContent(tone: (ThemeSpec) -> Color, content: @Composable () -> Unit, changed: Int): Any {
    Box(Modifier.background(tone(appTheme()), Corners.card).padding(Spacing.xs)) { content() }
    return Unit
}

/** [content] keyed on [keys]: its remembered state starts afresh when they change. */
@Composable
fun keyedContent(keys: Array<Any?>, content: @Composable () -> Unit, changed: Int): Any {
    key(keys.toList()) { content() }
    return Unit
}

/**
 * Saves a picture of [view] (as it shows now) to the app's charts folder on [scope]; [busy] while it
 * runs, then says where, or why not, in [message].
 */
fun saveChartImage(scope: CoroutineScope, busy: MutableState<Boolean>, view: View, message: MutableState<String?>): Any {
    if (busy.value) return Unit
    busy.value = true
    val picture = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(picture))
    scope.launch {
        message.value = runCatching {
            withContext(Dispatchers.IO) {
                val file = File(view.context.filesDir, "charts/chart-${System.currentTimeMillis()}.png")
                file.parentFile?.mkdirs()
                file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
                file.name
            }
        }.fold({ "Saved $it" }, { "Could not save the picture: ${it.message}" })
        busy.value = false
    }
    return Unit
}

/** The kit's loading row. */
@Composable
fun recomposeKitItem(changed: Int): Any {
    Text("Loading…", Modifier.padding(Spacing.sm), color = appTheme().inkMuted, style = appTheme().type.small)
    return Unit
}

/** A Java restart or content lambda (it takes the composer and the changed flags) as composable content. */
@Suppress("UNCHECKED_CAST")
fun asContent(lambda: Any): @Composable () -> Unit = lambda as @Composable () -> Unit

/** Composable [content] as the Function2 the Java lambdas take. */
fun asJava(content: @Composable () -> Unit): Function2<*, *, *> = content as Any as Function2<*, *, *>
