package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import app.ui.SheetController
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.Inst
import `fun`.harshit.studymarkets.data.Spec
import `fun`.harshit.studymarkets.data.SrvInd
import kotlin.math.roundToInt

/** The segments of the Charts tab: icon, key and label. */
val MARKET_SUBS: List<Triple<ImageVector, String, String>> = listOf(
    Triple(Icons.Default.PlayArrow, "charts", "Charts"),
    Triple(Icons.Default.Home, "hub", "Markets"),
    Triple(Icons.Default.Star, "watchlist", "Watchlist"),
    Triple(Icons.Default.List, "crypto", "Crypto"),
    Triple(Icons.Default.ShoppingCart, "portfolio", "Portfolio"),
    Triple(Icons.Default.DateRange, "calendar", "Calendar"),
)

// TODO(#7, #8): the segments' content.
fun marketsItems(scope: LazyListScope, sub: String, onSub: (String) -> Unit) {
    scope.item(key = "sub-$sub") { }
}

/** The indicator editor's fields: the parameter texts, the colour and the title. */
data class IndEdit(val texts: List<String>, val color: String, val title: String)

/** The Charts segment: the markets panel. */
@Composable
fun recomposeMarkets(changed: Int): Any = TODO("#7")

/** A row of three figures (last, change, volume); [tone] is the sign of the change. */
@Composable
fun statsRow(last: String, change: String, volume: String, tone: Int): Any = TODO("#7")

/** The content of chart slot [index] of [count]. */
@Composable
fun contentSlotRestart(index: Int, content: @Composable () -> Unit, count: Int): Any = TODO("#7")

/** The markets panel's refresh: forgets the indicator catalogue and reloads every chart. */
fun onMarketsStoreRefresh(store: MarketsStore): Any = TODO("#7")

/** Picks chart slot [index] and remembers it. */
fun onSlot(store: MarketsStore, slot: MutableIntState, index: Int): Any = TODO("#7")

/** The add list's search text. */
@JvmName("onQueryChange")
fun onIndicatorQueryChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** The pan slider: how many bars back from the latest the chart ends. */
@JvmName("onSliderChange")
fun onPanSliderChange(value: Float, state: MutableState<Int>): Any {
    state.value = value.roundToInt()
    return Unit
}

/** A group chip of the symbol picker: picks [group], or shows all again when it was picked. */
@JvmName("onFilterChange")
fun onSymbolFilterChange(state: MutableState<String>, group: String): Any {
    state.value = if (state.value == group) "" else group
    return Unit
}

fun toggleVolume(state: MutableState<Boolean>): Any = toggle(state)

fun toggleGrid(state: MutableState<Boolean>): Any = toggle(state)

fun toggleIndicators(state: MutableState<Boolean>): Any = toggle(state)

fun toggleDrawing(state: MutableState<Boolean>): Any = toggle(state)

fun toggleCrosshair(state: MutableState<Boolean>): Any = toggle(state)

fun toggleLogScale(state: MutableState<Boolean>): Any = toggle(state)

fun toggleFullscreen(state: MutableState<Boolean>): Any = toggle(state)

private fun toggle(state: MutableState<Boolean>): Any {
    state.value = !state.value
    return Unit
}

/** "Latest": drops the crosshair and pans back to the latest candle. */
fun onChartAction(crosshair: MutableState<Int?>, shift: MutableIntState): Any = TODO("#7")

/** The zoom slider's label. */
fun onChartSliderChange(value: Float): Any = TODO("#7")

/** A typed symbol as the picker searches it. */
fun onChartQueryChange(text: String): Any = TODO("#7")

/** An interval's label. */
@JvmName("onRangeChange")
fun onIntervalLabel(range: String): Any = TODO("#7")

/** "Reset view": the default zoom, the latest candles, and no zoom kept for [symbol]. */
fun handleChartState(store: MarketsStore, symbol: String, bars: MutableIntState, shift: MutableIntState): Any = TODO("#7")

/** Zooms to [value] bars (within the bounds) and keeps it for [symbol]. */
fun setZoom(store: MarketsStore, symbol: String, bars: MutableIntState, value: Float): Any = TODO("#7")

/** Moves the crosshair to candle [index]; null drops it. */
@JvmName("onIndexChange")
fun onCrosshairIndexChange(crosshair: MutableState<Int?>, index: Int?): Any = TODO("#7")

/** Picks look [index] (a [ChartPick]) for [symbol], from the latest candles. */
fun onSelectChart(index: Int, store: MarketsStore, symbol: String, style: MutableIntState, shift: MutableIntState): Any = TODO("#7")

/** "Older": pans one step back. */
fun onChartPanelAction(shift: MutableIntState): Any = TODO("#7")

/** Picks [interval] for [symbol] and keeps it. */
fun handleChart(store: MarketsStore, symbol: String, state: MutableState<String>, interval: String): Any = TODO("#7")

/** Opens the menu labelled [label] (the interval menu). */
fun selectInterval(menu: MutableState<String?>, label: String): Any = TODO("#7")

fun closeIntervalMenu(menu: MutableState<String?>): Any = TODO("#7")

/** The chart header's symbol field, upper-cased. */
fun onChartPanelQueryChange(query: MutableState<String>, text: String): Any = TODO("#7")

/** Parameter [index]'s text in the indicator editor. */
fun onIndicatorParamInput(edit: MutableState<IndEdit?>, index: Int, text: String): Any = TODO("#7")

/** Removes every indicator. */
fun onClearIndicators(onApply: (List<Inst>) -> Unit, list: MutableList<Inst>): Any = TODO("#7")

/** Puts back the default indicators. */
fun onResetIndicators(onApply: (List<Inst>) -> Unit, list: MutableList<Inst>): Any = TODO("#7")

/** Adds server indicator [ind] and opens its editor. */
fun onAddServerIndicator(list: MutableList<Inst>, ind: SrvInd, onApply: (List<Inst>) -> Unit, selected: MutableIntState, editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any = TODO("#7")

/** Adds built-in indicator [spec] and opens its editor. */
fun onAddSpecIndicator(list: MutableList<Inst>, spec: Spec, onApply: (List<Inst>) -> Unit, selected: MutableIntState, editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any = TODO("#7")

/** Moves indicator [index] one up. */
fun onMoveIndicator(index: Int, list: MutableList<Inst>, selected: MutableIntState, editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any = TODO("#7")

/** Removes indicator [index]. */
fun onRemoveIndicator(index: Int, list: MutableList<Inst>, selected: MutableIntState, editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any = TODO("#7")

/** "Done": keeps the indicators and closes the manager. */
fun applyIndicators(list: MutableList<Inst>, onApply: (List<Inst>) -> Unit, sheet: SheetController): Any = TODO("#7")

/** "Apply": puts the edited [inst] in place [index], keeps the indicators and closes the manager. */
fun onApplyIndicator(list: MutableList<Inst>, onApply: (List<Inst>) -> Unit, sheet: SheetController, inst: Inst, index: Int): Any = TODO("#7")

fun openAdd(state: MutableState<Boolean>): Any = TODO("#7")

fun closeAdd(state: MutableState<Boolean>): Any = TODO("#7")

/** "Defaults": the edited indicator's default parameters. */
@JvmName("onPrimaryAction")
fun onIndicatorDefaults(editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any = TODO("#7")

/** "Cancel": closes the editor. */
@JvmName("onSecondaryAction")
fun onIndicatorCancel(editing: MutableState<Inst?>, edit: MutableState<IndEdit?>): Any = TODO("#7")

/** The editor's colour field. */
@JvmName("onFirstFieldChange")
fun onIndicatorColorChange(edit: MutableState<IndEdit?>, text: String): Any = TODO("#7")

/** The editor's title field. */
@JvmName("onSecondFieldChange")
fun onIndicatorTitleChange(edit: MutableState<IndEdit?>, text: String): Any = TODO("#7")
