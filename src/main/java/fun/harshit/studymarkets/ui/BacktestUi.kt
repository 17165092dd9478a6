package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import app.ui.Toaster
import `fun`.harshit.studymarkets.MarketsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A backtest's answer: one strategy per name (the run first, then those it is compared with), each
 * with its stats, trades and equity curve over [dates]; [hold] is the equity of simply holding.
 * [comparison] holds `byYear` (years, winner, rows) and `byMonth` (rows), one row list per name.
 */
class BtResult(
    val names: List<String>,
    val stats: List<JsonObject>,
    val trades: List<List<JsonObject>>,
    val equity: List<List<Double>>,
    val dates: List<String>,
    val hold: List<Double>,
    val comparison: JsonObject?,
)

/** A saved backtest: the request that ran it and what it gave (kept under `btg_saved`). */
@Serializable
data class Saved(val name: String, val request: JsonObject, val stats: JsonObject, val equity: List<Double>, val at: Long)

/** The run bar's state, shared by the tab and the bar under the pager. */
class BacktestBarState {
    val busy = mutableStateOf(false)
    val error = mutableStateOf<String?>(null)
    val result = mutableStateOf<BtResult?>(null)
    val status = mutableStateOf("")
    val runs = mutableIntStateOf(0)
}

/** The Backtest tab's content in MarketsHome's list. */
fun backtestItems(scope: LazyListScope) {}

/** The run bar under the pager on the Backtest tab: progress, update and refresh. */
@Composable
fun BacktestRunBar(modifier: Modifier = Modifier) {}

/** The Backtest tab again, as ScreenRouteLambda's restart (variant 3). */
@Composable
fun recomposeBacktest(changed: Int): Any = TODO("#9")

/** The run bar again, as PlotDispatchFn's restart (kind 0). */
@Composable
fun modifierBlockRestart(modifier: Modifier, changed: Int, defaults: Int): Any = TODO("#9")

/** The summary of strategy #[index] of [r], as BacktestResultFn's restart (kind 0). */
@Composable
fun resultSummaryRestart(r: BtResult, index: Int): Any = TODO("#9")

/** The trades of strategy #[index] of [r], as BacktestResultFn's restart (kind 1). */
@Composable
fun resultTradesRestart(r: BtResult, index: Int): Any = TODO("#9")

/** Runs a rule set from the rule builder. */
fun runBacktestWithRuleSet(
    busy: MutableState<Boolean>, error: MutableState<String?>, scope: CoroutineScope, result: MutableState<BtResult?>,
    symbol: MutableState<String>, interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>,
    store: MarketsStore, stop: MutableState<String>, take: MutableState<String>, maxBars: MutableState<String>,
    runs: MutableIntState, key: String, rules: RuleSet, json: JsonObject,
): Any = TODO("#9")

/** Runs a graph of models from the strategy builder; [json] is its rules JSON. */
fun runBacktestWithModels(
    busy: MutableState<Boolean>, error: MutableState<String?>, scope: CoroutineScope, result: MutableState<BtResult?>,
    symbol: MutableState<String>, interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>,
    store: MarketsStore, stop: MutableState<String>, take: MutableState<String>, maxBars: MutableState<String>,
    runs: MutableIntState, key: String, models: List<*>, json: JsonObject,
): Any = TODO("#9")

/** Takes a rule set from the rule builder into the setup and closes the builder. */
fun applyRuleSet(open: MutableState<String?>, key: String, rules: RuleSet, json: JsonObject): Any = TODO("#9")

/** Takes a graph of models from the strategy builder into the setup and closes the builder. */
fun applyRuleList(open: MutableState<String?>, key: String, models: List<*>, json: JsonObject): Any = TODO("#9")

/** The bar's Update: runs the last request again. */
fun onBarUpdate(state: BacktestBarState): Any = TODO("#9")

/** The bar's Refresh: reloads the saved backtests and clears the message. */
fun onBarRefresh(state: BacktestBarState): Any = TODO("#9")

/** Setup: removes rule #[index]. */
fun removeRule(list: SnapshotStateList<Rule>, index: Int): Any = TODO("#9")

/** Setup: a preset's parameter [key]. */
fun setParam(params: MutableState<Map<String, String>>, key: String, value: String): Any = TODO("#9")

/** Setup: picks a strategy (a preset or the rules) and its default parameters. */
fun selectStrategy(strategy: MutableState<String>, params: MutableState<Map<String, String>>, name: String): Any = TODO("#9")

/** What is wrong with a parameter text, or null when it is a number. */
fun onSetupTextChange(text: String): Any? = TODO("#9")

/** Setup: adds the rule written in [text] to [list], or says what is wrong in [message]. */
fun updateList(list: SnapshotStateList<Rule>, text: MutableState<String>, message: MutableState<String?>): Any = TODO("#9")

/** Setup: clears [list]. */
fun clearList(list: SnapshotStateList<Rule>): Any = TODO("#9")

/** Setup: symbol. */
fun onSetupFirstFieldChange(state: MutableState<String>, text: String): Any = TODO("#9")

/** Setup: interval. */
fun onSetupSecondFieldChange(state: MutableState<String>, text: String): Any = TODO("#9")

/** Setup: capital. */
fun onSetupThirdFieldChange(state: MutableState<String>, text: String): Any = TODO("#9")

/** Setup: fee in percent. */
fun onSetupFourthFieldChange(state: MutableState<String>, text: String): Any = TODO("#9")

/** Setup, exits: stop loss in percent. */
fun onExitFirstFieldChange(state: MutableState<String>, text: String): Any = TODO("#9")

/** Setup, exits: take profit in percent. */
fun onExitSecondFieldChange(state: MutableState<String>, text: String): Any = TODO("#9")

/** Setup, exits: the most bars a trade is held. */
fun onExitThirdFieldChange(state: MutableState<String>, text: String): Any = TODO("#9")

/** Saved: ticks or unticks [saved] for comparison. */
fun toggleSaved(checked: Boolean, ticked: SnapshotStateList<Saved>, saved: Saved): Any = TODO("#9")

/** Saved: loads [saved] back into the setup. */
fun handleSaved(saved: Saved, name: MutableState<String>, strategy: MutableState<String>, open: MutableState<Int>): Any = TODO("#9")

/** Saved: removes [saved], with a message. */
fun handleSavedItem(list: SnapshotStateList<Saved>, saved: Saved, toaster: Toaster, open: MutableState<Int>): Any = TODO("#9")

/** Saved: opens or closes row #[index]. */
fun handleSavedAt(saved: Saved, index: Int, open: MutableState<Int>): Any = TODO("#9")

/** Saved: the small equity curve of a saved backtest. */
fun drawChart(equity: State<List<Double>>, ds: DrawScope): Any = TODO("#9")

/** Saved: asks before clearing them all. */
fun onSavedPrimaryAction(ask: MutableState<Boolean>, message: MutableState<String?>): Any = TODO("#9")

/** Saved: drops the question. */
fun onSavedSecondaryAction(ask: MutableState<Boolean>, message: MutableState<String?>): Any = TODO("#9")

/** Saved: runs the picked saved backtest again. */
fun onRunBacktest(
    toaster: Toaster, busy: MutableState<Boolean>, error: MutableState<String?>,
    result: MutableState<BtResult?>, picked: MutableState<Int>, status: MutableState<String>,
): Any = TODO("#9")

/** Result: the tab shown. */
fun selectTab(tab: MutableState<String>, label: String): Any = TODO("#9")

/** Result: the name to save under. */
fun onResultText(state: MutableState<String>, text: String): Any = TODO("#9")

/** Result: moves the equity marker to [fraction] and reads strategy [name] there. */
fun onResultSlide(name: String, fraction: Float): Any = TODO("#9")

/** Result: draws the equity curves, holding and the marker. */
fun drawEquity(r: BtResult, measurer: TextMeasurer, marker: MutableState<Float>, ds: DrawScope): Any = TODO("#9")

/** Analysis: the key of a stats row. */
fun itemKey(row: Pair<*, *>): Any = TODO("#9")

/** Analysis: a bar for a value in percent. */
fun drawValue(value: Double, ds: DrawScope): Any = TODO("#9")

/** Analysis: the bars of the trade-return buckets. */
fun drawItems(counts: ArrayList<*>, ds: DrawScope): Any = TODO("#9")

/** Analysis: the label of a trade-return bucket. */
fun entryLabel(entry: Map.Entry<*, *>): Any = TODO("#9")

/** The key of a saved row. */
fun pairKey(row: Pair<*, *>): Any = TODO("#9")

/** Keeps the setup's rules when the tab goes. */
fun onDisposeScope(scope: DisposableEffectScope): DisposableEffectResult = TODO("#9")

/** The saved backtests store: pull them from the server. */
fun onStoreRefresh(store: MarketsStore): Any = TODO("#9")

/** The saved backtests store: read them again. */
fun onStoreReload(store: MarketsStore): Any = TODO("#9")

/** The saved backtests store: untick them all. */
fun onStoreReset(store: MarketsStore): Any = TODO("#9")

/** The saved backtests store: remove them all. */
fun onStoreClear(store: MarketsStore): Any = TODO("#9")

/** The saved backtests store: read them when the tab opens. */
fun onStoreLoad(store: MarketsStore): Any = TODO("#9")

/** The saved backtests store: keep them. */
fun onStoreSave(store: MarketsStore): Any = TODO("#9")

/** The saved backtests store: push them to the server. */
fun onStoreSync(store: MarketsStore): Any = TODO("#9")

/** Setup: Run. */
fun onSetupRun(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any = TODO("#9")

/** Setup: turns the picked preset into rules to edit. */
fun onSetupApply(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any = TODO("#9")

/** Saved: runs the setup compared with the ticked saved backtests. */
fun onSetupConfirm(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any = TODO("#9")

/** Result: saves it under the name given. */
fun onResultAction(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any = TODO("#9")

/** Setup: back to the defaults. */
fun onBacktestAction(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any = TODO("#9")
