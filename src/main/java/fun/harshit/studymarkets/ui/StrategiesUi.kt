package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.ui.Toaster
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.Paper
import `fun`.harshit.studymarkets.data.PaperLeg
import `fun`.harshit.studymarkets.data.PaperPos
import `fun`.harshit.studymarkets.data.PaperStrategy
import `fun`.harshit.studymarkets.data.PaperTrade
import kotlinx.coroutines.CoroutineScope

// TODO(#10): the Strategies tab.
fun strategiesItems(scope: LazyListScope) {}

@Composable fun recomposeStrategies(changed: Int): Any = TODO("#10")

fun labelFor(status: String): String = TODO("#10")
fun summarize(legs: List<PaperLeg>): String = TODO("#10")
fun launchWith(scope: CoroutineScope): Any = TODO("#10")
fun legLabel(leg: PaperLeg): String = TODO("#10")

fun updateTextState(state: MutableState<String>, text: String): Any = TODO("#10")
fun setTextState(state: MutableState<String>, text: String): Any = TODO("#10")
fun applyTextInput(state: MutableState<String>, text: String): Any = TODO("#10")
fun storeTextInput(state: MutableState<String>, text: String): Any = TODO("#10")
fun writeTextInput(state: MutableState<String>, text: String): Any = TODO("#10")
fun onRangeChange(state: MutableState<String>, range: String): Any = TODO("#10")
@JvmName("onIndexChange")
fun equityIndexChange(state: MutableState<Int?>, index: Int?): Any = TODO("#10")
fun onValueChange(state: MutableState<String>, text: String): Any = TODO("#10")
fun onConfirmTextChange(state: MutableState<String>, text: String): Any = TODO("#10")
fun onLegSelected(state: MutableState<Int?>, index: Int?): Any = TODO("#10")
fun onStrategySelected(state: MutableState<PaperStrategy?>, strategy: PaperStrategy): Any = TODO("#10")
@JvmName("onTextChange")
fun detailTextChange(state: MutableState<String>, text: String): Any = TODO("#10")
@JvmName("onFilterChange")
fun tradesFilterChange(state: MutableState<String>, text: String): Any = TODO("#10")
fun selectMetric(state: MutableState<String>, metric: String): Any = TODO("#10")
fun selectFilter(state: MutableState<String>, filter: String): Any = TODO("#10")

fun toggleStrategyState(state: MutableIntState): Any = TODO("#10")
fun openStrategyState(state: MutableIntState): Any = TODO("#10")
fun closeStrategyState(state: MutableIntState): Any = TODO("#10")

fun handlePaperStrategy(toaster: Toaster, strategy: PaperStrategy, open: MutableState<String?>, reload: MutableIntState): Any = TODO("#10")
fun onStrategyClick(callback: (PaperStrategy) -> Unit, strategy: PaperStrategy): Any = TODO("#10")
fun onLabelRequest(source: () -> String, state: MutableState<String>): Any = TODO("#10")
fun selectStrategy(open: MutableState<String?>, leg: MutableState<Int?>, strategy: PaperStrategy): Any = TODO("#10")
fun onStrategy(open: MutableState<String?>, menu: MutableState<Boolean>, strategy: PaperStrategy): Any = TODO("#10")
fun onCardClick(store: MarketsStore, key: String, open: MutableState<String?>): Any = TODO("#10")
fun onWeightChange(weight: Float): Any = TODO("#10")
@JvmName("onAction")
fun strategiesTabAction(target: MutableState<String?>, edit: MutableState<String>): Any = TODO("#10")
fun onPrimaryAction(toaster: Toaster, dialog: MutableState<String?>, capital: MutableState<String>): Any = TODO("#10")
fun onSecondaryAction(toaster: Toaster, dialog: MutableState<String?>, capital: MutableState<String>): Any = TODO("#10")
fun confirm(submit: MutableState<Boolean>, keyboard: SoftwareKeyboardController?, toaster: Toaster): Any = TODO("#10")
fun killDialogConfirm(submit: MutableState<Boolean>): Any = TODO("#10")
fun cancel(dialog: MutableState<String?>): Any = TODO("#10")

fun onTradeClick(trade: PaperTrade, onChange: () -> Unit, open: MutableState<String?>): Any = TODO("#10")
fun tradesPanelTradeClick(callback: (PaperTrade) -> Unit, trade: PaperTrade): Any = TODO("#10")
fun selectTab(callback: (PaperLeg?) -> Unit): Any = TODO("#10")
fun onLegClick(callback: (PaperLeg?) -> Unit, leg: PaperLeg): Any = TODO("#10")
fun selectSymbol(symbol: MutableState<String>, window: MutableIntState, value: String): Any = TODO("#10")
fun onSymbolSelected(index: MutableIntState, window: MutableIntState, symbol: String): Any = TODO("#10")
fun onRangeSelected(callback: (String) -> Unit, range: MutableState<String>, days: Int?): Any = TODO("#10")
fun selectRange(callback: (String) -> Unit, range: String, state: MutableState<String>, text: String): Any = TODO("#10")
fun resetRange(callback: (String) -> Unit): Any = TODO("#10")
fun onTradesChartAction(window: MutableIntState): Any = TODO("#10")
fun onTradesChartAction(index: MutableIntState, window: MutableIntState): Any = TODO("#10")

fun mapEntry(pulse: State<Float>, layer: GraphicsLayerScope): Any = TODO("#10")
fun updateHolder(holder: State<Float>, layer: GraphicsLayerScope): Any = TODO("#10")
fun updateStrategyCard(holder: State<Float>, layer: GraphicsLayerScope): Any = TODO("#10")
fun buildRow(rows: HashMap<String, Float>, strategy: PaperStrategy, coords: LayoutCoordinates): Any = TODO("#10")

@Composable fun positionRow(pos: PaperPos, index: Int): Any = TODO("#10")
@Composable fun summary(state: Paper.State, index: Int): Any = TODO("#10")
@Composable fun tradeRow(trade: PaperTrade, onClick: () -> Unit, index: Int): Any = TODO("#10")
@Composable fun picker(items: List<PaperStrategy>, selected: String, onSelect: (PaperStrategy) -> Unit, flags: Int): Any = TODO("#10")
@Composable fun coloredLabel(color: Long, text: String, stable: Int): Any = TODO("#10")
@Composable fun coloredTile(color: Long, text: String, stable: Int): Any = TODO("#10")
@Composable fun paperStateContent(state: Paper.State, name: String, scope: CoroutineScope, rows: HashMap<String, Float>, onAction: (PaperStrategy) -> Unit, flags: Int): Any = TODO("#10")
@Composable fun strategyRowContent(strategy: PaperStrategy, symbols: List<String>, name: String, logic: String, onAction: (PaperStrategy) -> Unit, flags: Int): Any = TODO("#10")
@Composable fun tradeRowContent(trade: PaperTrade, expanded: Boolean, onToggle: () -> Unit, flags: Int): Any = TODO("#10")
