/*
 * Drives the Backtest tab, which has a setup card (built rules or a preset, plus market and
 * exits), a list of saved backtests and a result card with charts and analysis. All of these read
 * one Model that lasts for the app run, not for the page. A run starts from setupRules or a saved
 * request, passes startRun's checks and request(), and reaches launchRun. launchRun posts it on
 * the bar's MainScope, stores the BtResult in the bar state and writes progress to the bar's
 * status, so BacktestRunBar and the tab always show the same run. Most top-level functions return
 * Unit as Any and take the states they change as arguments; those needing more reach the shared
 * Model through model().
 */
@file:Suppress("UNCHECKED_CAST")

package `fun`.harshit.studymarkets.ui

import android.app.Application
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import app.ui.AppButton
import app.ui.AppCard
import app.ui.HintText
import app.ui.ScreenRouteLambda
import app.ui.ScreenContent
import app.ui.SectionTitle
import app.ui.SegmentTabs
import app.ui.Spacing
import app.ui.StatGrid
import app.ui.ThemeVariant
import app.ui.Toaster
import app.ui.appTheme
import app.ui.pctColor
import app.ui.rememberToaster
import app.ui.tabularFigures
import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.MarketsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * A backtest's answer for [symbol] at [interval]: one strategy per name (the run first, then those
 * it is compared with), each with its stats, trades and equity over [dates]; [hold] is the equity
 * of simply holding. [comparison] holds `byYear` (years, winner, rows) and `byMonth` (rows), one
 * row list per name.
 */
class BtResult(
    val symbol: String,
    val interval: String,
    val names: List<String>,
    val stats: List<JsonObject>,
    val trades: List<List<JsonObject>>,
    val equity: List<List<Double>>,
    val dates: List<String>,
    val hold: List<Double>,
    val comparison: JsonObject?,
) {
    /**
     * Every per-strategy list built here shares one index. Index 0 is the run itself and later
     * indices are its comparisons, so stats[i], trades[i] and equity[i] all belong to names[i].
     */
    companion object {
        /** Reads the server's answer. */
        fun from(o: JsonObject): BtResult {
            // A missing `strategies` array throws here. So does any element that is not an object.
            // No partial result is built.
            val s = o["strategies"]!!.jsonArray.map { it.jsonObject }
            // A missing key or a null object gives an empty list rather than null. Every element
            // present must be a JSON number, or reading it throws.
            fun nums(e: JsonObject?, key: String) = e?.get(key)?.jsonArray.orEmpty().map { it.jsonPrimitive.double }
            // A strategy without stats gets an empty object, so later num() reads give null and
            // show as a dash. Missing trades or equity give empty lists. A `comparison` that is
            // not an object becomes null.
            return BtResult(
                o.str("symbol").orEmpty(), o.str("interval").orEmpty(), s.map { it.str("name").orEmpty() },
                s.map { it["stats"]?.jsonObject ?: JsonObject(emptyMap()) }, s.map { t -> t["trades"]?.jsonArray.orEmpty().map { it.jsonObject } },
                s.map { nums(it, "equity") }, o["dates"]?.jsonArray.orEmpty().map { it.jsonPrimitive.content }, nums(o, "hold"),
                o["comparison"] as? JsonObject,
            )
        }
    }
}

/** A saved backtest: its name, the request that ran it and what it gave (kept under `btg_saved`). */
@Serializable
data class Saved(val name: String, val request: JsonObject, val stats: JsonObject, val equity: List<Double>, val at: Long)

/** The run bar's state, shared by the tab and the bar under the pager: progress, message, result. */
class BacktestBarState {
    /**
     * True from launchRun's start until its finally block. Both startRun and launchRun return at
     * once while it is set, so only one run goes at a time.
     */
    val busy = mutableStateOf(false)
    /**
     * Set by startRun's checks, by setup actions whose rules fail, or by a failed call through
     * problem(). launchRun clears it when a run starts.
     */
    val error = mutableStateOf<String?>(null)
    /**
     * Replaced only by a successful run; a failed run leaves the previous result on screen.
     * resetSetup sets it to null, which hides the result card.
     */
    val result = mutableStateOf<BtResult?>(null)
    /**
     * Shared message line for the run bar. Runs, loads, saves, fetches and row opening all
     * overwrite it.
     */
    val status = mutableStateOf("")
    /**
     * Counts successful runs; launchRun increments it after each result arrives.
     */
    val runs = mutableIntStateOf(0)

    /** The last request run, for Update. */
    var last: JsonObject? = null

    /** Runs go on here, so they outlive the tab's page. */
    val scope: CoroutineScope = MainScope()
}

/**
 * Strategy name meaning "use the built entry and exit lists". It is not a key of PRESETS, which is
 * how setupRules and selectStrategy tell it apart from a preset.
 */
private const val RULES = "Rules"

/** A preset strategy: its parameters with defaults and the rules it stands for, `{name}` for a parameter. */
private class Preset(val params: Map<String, String>, val entry: List<String>, val exit: List<String>)

/**
 * A linked map keeps insertion order, so the strategy buttons show Rules first and then these
 * presets in this order. Placeholders such as {fast} are filled by setupRules. For example, the
 * SMA cross defaults give "sma(20) crosses above sma(50)".
 */
private val PRESETS = linkedMapOf(
    "SMA cross" to Preset(mapOf("fast" to "20", "slow" to "50"), listOf("sma({fast}) crosses above sma({slow})"), listOf("sma({fast}) crosses below sma({slow})")),
    "RSI dip" to Preset(mapOf("period" to "14", "low" to "30", "high" to "70"), listOf("rsi({period}) < {low}"), listOf("rsi({period}) > {high}")),
    "Breakout" to Preset(mapOf("lookback" to "20"), listOf("close > highest({lookback})[1]"), listOf("close < lowest({lookback})[1]")),
)

/** The Backtest tab's states, one set per app run: they outlive the tab's page and the bar reads them. */
private class Model(val app: Application) {
    /**
     * One bar state per Model, so the tab and BacktestRunBar observe the same busy flag, error,
     * result and status.
     */
    val bar = BacktestBarState()
    /** The rules kept when the tab last went (onDisposeScope). */
    private val kept = MarketsStore.kvGet("btg_rules")?.let { runCatching { MarketsStore.json.decodeFromString(RuleSet.serializer(), it) }.getOrNull() }
    /**
     * Starts from the rules written to `btg_rules` by onDisposeScope. If that text is missing or
     * fails to decode, both lists start empty and the name falls back to "My rules".
     */
    val entry = mutableStateListOf<Rule>().apply { addAll(kept?.entry.orEmpty()) }
    val exit = mutableStateListOf<Rule>().apply { addAll(kept?.exit.orEmpty()) }
    val name = mutableStateOf(kept?.name ?: "My rules")
    /**
     * Always starts on the built rules, even when a preset was chosen before. Parameters likewise
     * start empty.
     */
    val strategy = mutableStateOf(RULES)
    val params = mutableStateOf(emptyMap<String, String>())
    val symbol = mutableStateOf("BTCUSD")
    val interval = mutableStateOf("1d")
    val capital = mutableStateOf("10000")
    val fee = mutableStateOf("0.1")
    val stop = mutableStateOf("")
    val take = mutableStateOf("")
    val maxBars = mutableStateOf("")
    val line = mutableStateOf("")
    val lineMessage = mutableStateOf<String?>(null)
    val builder = mutableStateOf<String?>(null)
    /**
     * Graph of models from the strategy builder, kept as given. It is set whenever a graph is run
     * or applied, and is handed back when the graph builder opens.
     */
    val models = mutableStateOf<List<*>>(emptyList<Any>())
    val saved = mutableStateListOf<Saved>()
    val ticked = mutableStateListOf<Saved>()
    /**
     * Index of the saved row whose actions are shown, or -1 for none. Being index-based, every
     * action that changes the list or loads from it resets it to -1.
     */
    val open = mutableStateOf(-1)
    val askClear = mutableStateOf(false)
    val question = mutableStateOf<String?>(null)
    val tab = mutableStateOf("Summary")
    val saveName = mutableStateOf("")
    /**
     * Marker position as a fraction of the date range, from 0 at the first date to 1 at the last.
     * Both the slider and drawEquity read it.
     */
    val marker = mutableStateOf(1f)
    val readout = mutableStateOf("")

    /**
     * Snapshot copies of the state lists, so the RuleSet does not change when the lists are edited
     * later. onDisposeScope persists this.
     */
    fun rules() = RuleSet(name.value.trim(), entry.toList(), exit.toList())
}

/**
 * Single Model for the process. model() replaces it when MarketsEnv.app is a different instance,
 * so states never carry over to a new Application.
 */
private var current: Model? = null

/**
 * Compares by identity (===). The same Application object reuses every state, including saved
 * lists and a result.
 */
private fun model(): Model = current?.takeIf { it.app === MarketsEnv.app } ?: Model(MarketsEnv.app).also { current = it }

/**
 * Reads numbers stored as JSON numbers or as numeric strings, since it parses the primitive's
 * text. An object, an array, a missing key or non-numeric text all give null.
 */
private fun JsonObject.num(key: String): Double? = (this[key] as? JsonPrimitive)?.content?.toDoubleOrNull()

/** A field of a row as text (numbers too), null when missing; the analysis panels read rows with it. */
internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.content

/**
 * Signed, two decimals and a percent sign; for example 3.456 gives "+3.46%" and -0.5 gives
 * "-0.50%". Null shows an en dash. Callers strip the "+" for values that are never negative, such
 * as win rate.
 */
private fun pct(v: Double?) = v?.let { "%+.2f%%".format(it) } ?: "–"

/** The message of a failed call: the server's `error` when it gave one. */
private fun problem(e: Exception): String = e.message?.let { m ->
    runCatching { MarketsStore.json.parseToJsonElement(m).jsonObject.str("error") }.getOrNull() ?: m
} ?: e.toString()

/** A labelled text field with an optional note below (a problem, in the down colour). */
@Composable
internal fun BtField(label: String, value: String, onChange: (String) -> Unit, problem: String? = null, modifier: Modifier = Modifier.fillMaxWidth()) {
    // The note goes in supportingText only when problem is non-null, so a field with no problem
    // takes no extra room.
    OutlinedTextField(
        value, onChange, modifier, singleLine = true, label = { Text(label) },
        supportingText = problem?.let { { Text(it, color = appTheme().down) } },
    )
}

/** The Backtest tab's content in MarketsHome's list. */
fun backtestItems(scope: LazyListScope) {
    // The whole tab is one lazy item with a fixed key. It is kept as a single unit in
    // MarketsHome's list rather than split per card.
    scope.item(key = "backtest") { (ScreenRouteLambda(0, 3) as @Composable () -> Unit)() }
}

/** The Backtest tab again, as ScreenRouteLambda's restart (variant 3). */
@Composable
fun recomposeBacktest(changed: Int): Any {
    // Renders the same tab body, so a restart draws exactly what the first composition drew.
    BacktestTab()
    return Unit
}

/** The Backtest tab: the setup, the builders, the saved backtests and the result. */
@Composable
private fun BacktestTab() {
    // Taken from the process-wide Model, not remembered, so leaving and returning to the tab keeps
    // every field and the last result.
    val m = model()
    val toaster = rememberToaster()
    // Keyed on Unit, so it runs once each time the tab enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { (MarketsSupplierFn(MarketsStore, 4) as () -> Unit)() }
    // Keyed on Unit; its onDispose step runs when the tab leaves the composition.
    DisposableEffect(Unit, UiRouteFn(14) as DisposableEffectScope.() -> DisposableEffectResult)
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        SetupBlock(m)
        // A null builder shows neither builder. Both builders set it back to null when they close,
        // and applyRuleSet does so after taking rules.
        when (m.builder.value) {
            "rules" -> (ScreenContent("Rule builder", m.rules(), { m.builder.value = null }, runFn(m, 0), BacktestRouteFn(0, m.builder), 0, 1) as @Composable () -> Unit)()
            "graph" -> (ScreenContent(m.name.value, m.models.value, { m.builder.value = null }, runFn(m, 1), BacktestRouteFn(1, m.builder), 0, 4) as @Composable () -> Unit)()
        }
        // Saved backtests come before the result, so the result card is always the last card. It
        // shows only once a run has succeeded.
        SavedBlock(m, toaster)
        m.bar.result.value?.let { ResultBlock(m, it) }
    }
}

/** BacktestRunFn over the tab's states: kind 0 runs a rule set, 1 a graph of models. */
private fun runFn(m: Model, kind: Int) = BacktestRunFn(
    m.bar.busy, m.bar.error, m.bar.scope, m.bar.result, m.symbol, m.interval, m.capital, m.fee,
    MarketsStore, m.stop, m.take, m.maxBars, m.bar.runs, kind,
)

/** StrategyScreenThunk over the tab's states, for action [kind]. */
private fun thunk(m: Model, kind: Int) = StrategyScreenThunk(
    m.entry, m.exit, m.bar.scope, m.bar.busy, m.bar.error, m.bar.result, m.symbol, m.interval, m.capital, m.fee, m.stop,
    MarketsStore, m.take, m.maxBars, m.strategy, m.bar.runs, m.params, m.name, kind,
) as () -> Unit

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SetupBlock(m: Model) {
    // Cards read top to bottom: strategy, its rules or parameters, market, extra exits, then the
    // run buttons. The error line sits just above Run, so a failed check shows beside the button
    // that triggered it.
    AppCard {
        SectionTitle("Backtest setup")
        HintText("Strategy")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            // Picking a strategy also replaces the parameters with that preset's defaults; picking
            // Rules clears them (see selectStrategy).
            val select = PairStringRouter(m.strategy, m.params, 0) as (String) -> Unit
            (listOf(RULES) + PRESETS.keys).forEach {
                // The selected strategy is the only tonal button; the others are ghost buttons.
                AppButton(it, { select(it) }, variant = if (m.strategy.value == it) ThemeVariant.Tonal else ThemeVariant.Ghost)
            }
        }
        // Built rules are editable only when Rules is chosen. A preset instead shows its
        // parameters and can be turned into rules with "Edit as rules".
        if (m.strategy.value == RULES) {
            HintText("Rules of \"${m.name.value}\"")
            // Titles state the semantics the server is asked for: all entry rules must hold to
            // enter, and any one exit rule is enough to leave.
            listOf("Enter when all hold" to m.entry, "Exit when any holds" to m.exit).forEach { (title, list) ->
                Text(title, style = appTheme().type.label)
                list.forEachIndexed { i, rule ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each rule is shown as text with its own Remove button, keyed by its
                        // index in the list.
                        Text(ruleText(rule), Modifier.weight(1f))
                        AppButton("Remove", IndexedActionRouter(list, i, 0) as () -> Unit, variant = ThemeVariant.Ghost)
                    }
                }
            }
            // Typed text stays here after a failed Add, with the reason as the field's note, so it
            // can be corrected. A successful Add empties the field.
            BtField("Rule, such as close > sma(50)", m.line.value, { m.line.value = it }, m.lineMessage.value)
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                AppButton("Add entry", SwitchCallable(m.entry, m.lineMessage, m.line, 0) as () -> Unit, variant = ThemeVariant.Tonal)
                AppButton("Add exit", SwitchCallable(m.exit, m.lineMessage, m.line, 0) as () -> Unit, variant = ThemeVariant.Tonal)
                // Empties both the entry and the exit list at once. The rule name and strategy are
                // unchanged.
                AppButton("Clear", { (SingleArgCallable(m.entry, 0) as () -> Unit)(); (SingleArgCallable(m.exit, 0) as () -> Unit)() }, variant = ThemeVariant.Ghost)
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                // Both builders open in place of nothing else. The setup card stays above them and
                // the saved and result cards stay below.
                AppButton("Open the rule builder", { m.builder.value = "rules" }, variant = ThemeVariant.Tonal)
                AppButton("Open the strategy builder", { m.builder.value = "graph" }, variant = ThemeVariant.Tonal)
            }
        } else {
            // Each parameter's text is checked on every recomposition, so its note updates as it
            // is typed.
            val check = UiRouteFn(2) as (String) -> Any?
            m.params.value.forEach { (key, value) ->
                BtField(key, value, LabelledStringRouter(m.params, 0, key) as (String) -> Unit, check(value) as String?)
            }
            // Turns the preset into editable rules under the preset's name and switches to Rules
            // (onSetupApply).
            AppButton("Edit as rules", thunk(m, 2), variant = ThemeVariant.Tonal)
        }
        HintText("Market")
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // Symbol and interval are sent trimmed, and the symbol is uppercased by request(), so
            // lowercase input is accepted.
            BtField("Symbol", m.symbol.value, StringSwitchUnary(1, m.symbol) as (String) -> Unit, modifier = Modifier.weight(1f))
            BtField("Interval", m.interval.value, StringSwitchUnary(2, m.interval) as (String) -> Unit, modifier = Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            BtField("Capital", m.capital.value, StringSwitchUnary(3, m.capital) as (String) -> Unit, modifier = Modifier.weight(1f))
            BtField("Fee %", m.fee.value, StringSwitchUnary(4, m.fee) as (String) -> Unit, modifier = Modifier.weight(1f))
        }
        // Blank stop, take and max-bars fields are left out of the request entirely. Any text in
        // them must pass numberProblem before a run.
        HintText("Exits besides the rules (blank for none)")
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            BtField("Stop %", m.stop.value, StringSwitchUnary(6, m.stop) as (String) -> Unit, modifier = Modifier.weight(1f))
            BtField("Take %", m.take.value, StringSwitchUnary(5, m.take) as (String) -> Unit, modifier = Modifier.weight(1f))
            BtField("Max bars", m.maxBars.value, StringSwitchUnary(7, m.maxBars) as (String) -> Unit, modifier = Modifier.weight(1f))
        }
        // Same error state the run bar shows, so a check failure appears both here and under the
        // pager.
        m.bar.error.value?.let { Text(it, color = appTheme().down, style = appTheme().type.small) }
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // Disabled while busy. startRun and launchRun also refuse a second run on their own.
            AppButton("Run backtest", thunk(m, 1), enabled = !m.bar.busy.value)
            // Resets the setup fields and the result, but not the saved backtests or their ticks.
            AppButton("Reset", thunk(m, 4), variant = ThemeVariant.Ghost)
        }
    }
}

/**
 * Lists the saved backtests. Each row has a tick for comparison, its name as a button that opens
 * the row's actions, a one-line summary and a small equity curve. Below the rows sit actions for
 * the whole list.
 */
@Composable
private fun SavedBlock(m: Model, toaster: Toaster) {
    AppCard {
        SectionTitle("Saved backtests")
        // The hint replaces the rows only when the list is empty; the row loop below then draws
        // nothing.
        if (m.saved.isEmpty()) HintText("None yet: run a backtest and save its result.")
        m.saved.forEachIndexed { i, s ->
            key(UiRouteFn(13).invoke(s.name to s.at)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Ticking adds the backtest only if it is absent; unticking removes it
                    // (toggleSaved). Saved is a data class, so ticks match by equal fields.
                    Checkbox(s in m.ticked, { checked -> (BooleanCallable(0, m.ticked, s, checked) as () -> Unit)() })
                    Column(Modifier.weight(1f)) {
                        AppButton(s.name, IndexedLambda(s, i, 0, m.open) as () -> Unit, variant = ThemeVariant.Ghost)
                        // Reads symbol and interval from the saved request, and return and trades
                        // from its first strategy's stats. A missing trade count shows as 0.
                        HintText("${s.request.str("symbol")} ${s.request.str("interval")}: ${pct(s.stats.num("returnPct"))}, ${s.stats.num("trades")?.toInt() ?: 0} trades")
                    }
                    // Wrapped in updated state so the draw lambda always reads this row's current
                    // curve without being rebuilt.
                    val curve = rememberUpdatedState(s.equity)
                    Canvas(Modifier.width(72.dp).height(28.dp), onDraw = StatsMapper(curve, 0) as DrawScope.() -> Unit)
                }
                // Only the row whose index equals open shows Load, Run again and Delete.
                if (m.open.value == i) Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    AppButton("Load", DispatchLambda(s, m.strategy, m.open, m.name, 0) as () -> Unit, variant = ThemeVariant.Tonal)
                    AppButton("Run again", MarketBoardThunk(toaster, m.bar.busy, m.bar.error, m.bar.result, m.open, m.bar.status) as () -> Unit, variant = ThemeVariant.Tonal)
                    AppButton("Delete", DispatchLambda(m.saved, s, toaster, m.open) as () -> Unit, variant = ThemeVariant.Ghost)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // Compare and Untick appear only while something is ticked; Remove all appears only
            // while something is saved.
            if (m.ticked.isNotEmpty()) AppButton("Compare ${m.ticked.size} ticked", thunk(m, 3), variant = ThemeVariant.Tonal)
            if (m.ticked.isNotEmpty()) AppButton("Untick", MarketsSupplierFn(MarketsStore, 2) as () -> Unit, variant = ThemeVariant.Ghost)
            if (m.saved.isNotEmpty()) AppButton("Remove all", StateLambda(m.askClear, m.question, 0) as () -> Unit, variant = ThemeVariant.Ghost)
        }
        // Reload reads the local copy again, Fetch pulls from the server and merges, and Sync
        // pushes the local list to the server (see the onStore functions).
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            AppButton("Reload", MarketsSupplierFn(MarketsStore, 1) as () -> Unit, variant = ThemeVariant.Ghost)
            AppButton("Fetch from server", MarketsSupplierFn(MarketsStore, 0) as () -> Unit, variant = ThemeVariant.Ghost)
            AppButton("Sync", MarketsSupplierFn(MarketsStore, 6) as () -> Unit, variant = ThemeVariant.Ghost)
        }
        // Two-step removal: "Remove all" only asks, and this confirmation row both removes and
        // drops the question. "Keep them" only drops it.
        if (m.askClear.value) {
            Text(m.question.value.orEmpty(), style = appTheme().type.body)
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                AppButton("Yes, remove them", { (MarketsSupplierFn(MarketsStore, 3) as () -> Unit)(); (StateLambda(m.askClear, m.question, 1) as () -> Unit)() })
                AppButton("Keep them", StateLambda(m.askClear, m.question, 1) as () -> Unit, variant = ThemeVariant.Ghost)
            }
        }
    }
}

/**
 * Shows the last successful run. Every curve is drawn on one shared scale, with a marker slider
 * and its readout, tabbed detail, and a field and button for saving.
 */
@Composable
private fun ResultBlock(m: Model, r: BtResult) {
    AppCard {
        SectionTitle("Result: ${r.names.joinToString(" vs ")}")
        HintText("${r.symbol} ${r.interval}, ${r.dates.firstOrNull()} to ${r.dates.lastOrNull()}")
        val measurer = rememberTextMeasurer()
        // Redraws when the marker state changes, since drawEquity reads marker.value inside the
        // draw.
        Canvas(Modifier.fillMaxWidth().height(180.dp), onDraw = MultiRouter(r, measurer, m.marker, 0) as DrawScope.() -> Unit)
        // Material's slider defaults to the range 0 to 1, which matches the marker fraction.
        Slider(m.marker.value, StringUnary(r.names[0], 0) as (Float) -> Unit)
        if (m.readout.value.isNotEmpty()) HintText(m.readout.value)
        val tabs = listOf("Summary", "Trades", "Analysis")
        val select = { i: Int -> (LabelledActionRouter(m.tab, 0, tabs[i]) as () -> Unit)() }
        // A tab label not in the list gives index -1, which is shown as the first tab.
        SegmentTabs(tabs, tabs.indexOf(m.tab.value).coerceAtLeast(0), select)
        // Any tab other than Trades or Analysis shows the summaries, one per strategy in names
        // order.
        when (m.tab.value) {
            "Trades" -> r.names.indices.forEach { (BacktestResultFn(r, it, 1) as @Composable () -> Unit)() }
            "Analysis" -> AnalysisPanels(r)
            else -> r.names.indices.forEach { (BacktestResultFn(r, it, 0) as @Composable () -> Unit)() }
        }
        // Left empty, the save uses the run's first strategy name (see saveResult).
        BtField("Save as", m.saveName.value, StringSwitchUnary(0, m.saveName) as (String) -> Unit)
        AppButton("Save backtest", StrategyScreenThunk(
            m.entry, m.exit, m.bar.scope, m.bar.busy, m.bar.error, m.bar.result, m.symbol, m.interval, m.capital, m.fee, m.stop,
            MarketsStore, m.take, m.maxBars, m.strategy, m.bar.runs, m.params, m.saveName, 0,
        ) as () -> Unit, variant = ThemeVariant.Tonal)
    }
}

/** The summary of strategy #[index] of [r], as BacktestResultFn's restart (kind 0). */
@Composable
fun resultSummaryRestart(r: BtResult, index: Int): Any {
    // Stats, name and colour share the index, so strategy i keeps the same accent as its curve in
    // drawEquity.
    val s = r.stats[index]
    // Accents repeat by modulo once there are more strategies than colours.
    Text(r.names[index], color = appTheme().accents[index % appTheme().accents.size], style = appTheme().type.title)
    // Drawdown is negated so it reads as a loss; a stored 12.5 shows as "-12.50%". Final equity
    // uses thousands separators and two decimals.
    StatGrid(
        listOf(
            "Return" to pct(s.num("returnPct")), "Holding" to pct(s.num("holdPct")),
            "Max drawdown" to pct(s.num("maxDrawdownPct")?.let { -it }), "Trades" to (s.num("trades")?.toInt()?.toString() ?: "–"),
            "Win rate" to pct(s.num("winRatePct")).removePrefix("+"), "Average trade" to pct(s.num("avgTradePct")),
            "Time in market" to pct(s.num("exposurePct")).removePrefix("+"), "Final equity" to (s.num("final")?.let { "%,.2f".format(it) } ?: "–"),
        ),
        columns = 2,
    )
    // Returns Unit as Any, matching the other restart bodies in this file.
    return Unit
}

/** The trades of strategy #[index] of [r], as BacktestResultFn's restart (kind 1). */
@Composable
fun resultTradesRestart(r: BtResult, index: Int): Any {
    // A strategy with no trades shows its title with "0 trades" and no rows.
    val trades = r.trades[index]
    Text("${r.names[index]}: ${trades.size} trades", style = appTheme().type.title)
    trades.forEach { t ->
        Row(Modifier.fillMaxWidth().padding(vertical = Spacing.xxs)) {
            // Entry and exit are shown as the server sent them. A missing field prints as "null".
            Text("${t.str("entry")} → ${t.str("exit")}", Modifier.weight(1f), style = appTheme().type.small.merge(tabularFigures()))
            Text(t.str("reason").orEmpty(), Modifier.width(48.dp), color = appTheme().inkMuted, style = appTheme().type.small)
            // A missing return is coloured as 0 and shown as a dash.
            Text(pct(t.num("returnPct")), color = pctColor(t.num("returnPct") ?: 0.0), style = appTheme().type.small.merge(tabularFigures()))
        }
    }
    // Returns Unit as Any, matching the other restart bodies in this file.
    return Unit
}

/** The trade-return buckets, in percent. */
private val BUCKETS = listOf("below -10%" to -10.0, "-10% to -5%" to -5.0, "-5% to 0" to 0.0, "0 to 5%" to 5.0, "5% to 10%" to 10.0, "above 10%" to Double.MAX_VALUE)

/** The analysis panels: stats side by side, the year table, the month calendar and the spread of trade returns. */
@Composable
private fun ColumnScope.AnalysisPanels(r: BtResult) {
    // Lays out, in order: each stat as bars per strategy, the yearly table, the monthly calendar
    // of the run's first strategy, and the spread of that strategy's trade returns.
    SectionTitle("Side by side")
    // Missing stats count as 0. Drawdown is negated, so its bars grow left in the down colour like
    // losses.
    val rows = listOf("Return" to "returnPct", "Win rate" to "winRatePct", "Time in market" to "exposurePct", "Max drawdown" to "maxDrawdownPct")
        .map { (label, k) -> label to r.stats.map { (it.num(k) ?: 0.0) * if (k == "maxDrawdownPct") -1 else 1 } }
    // Each stat row is keyed by its label through itemKey, giving four stable groups.
    rows.forEach { row ->
        key(UiRouteFn(0).invoke(row)) {
            Text(row.first, style = appTheme().type.label)
            row.second.forEachIndexed { i, v ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(r.names[i], Modifier.width(96.dp), style = appTheme().type.small)
                    // Each value gets its own bar from the middle of its canvas; drawValue scales
                    // 100% to half the width.
                    Canvas(Modifier.weight(1f).height(10.dp), onDraw = FormatterUnary(v, 0) as DrawScope.() -> Unit)
                    // Win rate and time in market lose the "+" because they are never negative.
                    // Return and drawdown keep their sign.
                    Text(pct(v).let { if (row.first == "Win rate" || row.first == "Time in market") it.removePrefix("+") else it }, Modifier.padding(start = Spacing.sm), style = appTheme().type.small.merge(tabularFigures()))
                }
            }
        }
    }
    // Expects `byYear.rows` to be an array per strategy, each an array of year objects. The yearly
    // table is skipped when there are none.
    val byYear = r.comparison?.get("byYear") as? JsonObject
    // Each strategy's year rows, kept in names order.
    val years = byYear?.get("rows")?.jsonArray.orEmpty().map { row -> row.jsonArray.map { it.jsonObject } }
    // Column years are the union over all strategies, so a year missing from one strategy still
    // gets a column. They are distinct and sorted as text.
    if (years.isNotEmpty()) YearTable(years.flatten().mapNotNull { it.str("year") }.distinct().sorted(), r, years, appTheme().type.body.merge(tabularFigures()))
    // Only the first row list is used, which is the run's own strategy; compared strategies get no
    // calendar.
    val months = (r.comparison?.get("byMonth") as? JsonObject)?.get("rows")?.jsonArray?.firstOrNull()?.jsonArray.orEmpty().map { it.jsonObject }
    if (months.isNotEmpty()) MonthCalendar(r, months)
    // The spread is taken only from the run's first strategy.
    SectionTitle("Trade returns: ${r.names[0]}")
    // Pre-filled with zeros in BUCKETS order, so every bucket shows and the bars keep that order.
    val counts = LinkedHashMap<String, Int>()
    BUCKETS.forEach { counts[it.first] = 0 }
    // Each return goes in the first bucket whose upper bound is above it. For example, -3 falls in
    // "-5% to 0", exactly 0 falls in "0 to 5%", and 10 falls in "above 10%". Trades without a
    // return are skipped.
    r.trades[0].mapNotNull { it.num("returnPct") }.forEach { v -> BUCKETS.first { v < it.second }.let { counts[it.first] = counts[it.first]!! + 1 } }
    // A copy of the counts, in bucket order, is handed to the draw step.
    Canvas(Modifier.fillMaxWidth().height(64.dp), onDraw = FormatterUnary(ArrayList(counts.values), 1) as DrawScope.() -> Unit)
    // Each bucket is labelled like "0 to 5%: 3" (entryLabel).
    val label = UiRouteFn(1) as (Map.Entry<String, Int>) -> Any
    HintText(counts.entries.joinToString("  ") { label(it).toString() })
}

/** The run bar under the pager on the Backtest tab: progress, update and refresh. */
@Composable
fun BacktestRunBar(modifier: Modifier = Modifier) {
    (PlotDispatchFn(modifier, 0, 0, 0) as @Composable () -> Unit)()
}

/** The run bar's body, as PlotDispatchFn's restart (kind 0). */
@Composable
fun modifierBlockRestart(modifier: Modifier, changed: Int, defaults: Int): Any {
    // Reads the same Model as the tab, so the bar shows runs started from any part of it.
    val bar = model().bar
    Column(modifier.fillMaxWidth().padding(vertical = Spacing.xs)) {
        // The progress line is shown only while a run is going.
        if (bar.busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // An error takes priority over the status. When neither is set, a placeholder is shown.
        Row(verticalAlignment = Alignment.CenterVertically) {
            val error = bar.error.value
            Text(
                error ?: bar.status.value.ifEmpty { "No backtest run yet" }, Modifier.weight(1f),
                color = if (error != null) appTheme().down else appTheme().inkMuted, style = appTheme().type.small, maxLines = 2,
            )
            // Update is disabled while busy. onBarUpdate resends the last request as it was built.
            AppButton("Update", BacktestBarThunk(bar, 0) as () -> Unit, variant = ThemeVariant.Ghost, enabled = !bar.busy.value)
            // Refresh is always enabled. It clears the error and reloads the saved list, without
            // calling the server.
            AppButton("Refresh", BacktestBarThunk(bar, 1) as () -> Unit, variant = ThemeVariant.Ghost)
        }
    }
    return Unit
}

/** The request of a run: the rules JSON, those it is compared with, and the setup's market and exits. */
private fun request(key: String, rules: JsonObject, compare: List<JsonObject>, symbol: String, interval: String, numbers: Map<String, Double?>) = buildJsonObject {
    // Key and name identify the run. Name falls back to the key when the rules carry none.
    put("key", key)
    put("name", rules.str("name") ?: key)
    put("rules", rules)
    // Always present, empty when nothing is compared. saveResult removes it before keeping a
    // request.
    put("compare", JsonArray(compare))
    put("symbol", symbol.trim().uppercase())
    put("interval", interval.trim())
    // Only fields that parsed are added. A blank stop, take or max bars is left out rather than
    // sent as 0.
    numbers.forEach { (k, v) -> if (v != null) put(k, v) }
}

/**
 * Checks the setup's numbers, then posts the run of [rules] under [key] on the bar's scope and
 * puts the result or the error in the states; a run already going is left alone.
 */
private fun startRun(
    busy: MutableState<Boolean>, error: MutableState<String?>, scope: CoroutineScope, result: MutableState<BtResult?>,
    symbol: MutableState<String>, interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>,
    stop: MutableState<String>, take: MutableState<String>, maxBars: MutableState<String>, runs: MutableIntState,
    key: String, rules: JsonObject, compare: List<JsonObject> = emptyList(),
) {
    // Checks busy first, so a rejected second run does not touch the error.
    if (busy.value) return
    // Labels feed the messages. The order must match keys below, since the two lists are zipped by
    // position.
    val fields = listOf("Capital" to capital, "Fee %" to fee, "Stop %" to stop, "Take %" to take, "Max bars" to maxBars)
    // Checks the symbol, then that capital is present, then the first of the five fields that has
    // text and fails numberProblem. For example, fee "abc" gives "Fee %: \"abc\" is not a number",
    // and a later field is never reported while an earlier one fails.
    error.value = when {
        symbol.value.isBlank() -> "Enter a symbol"
        capital.value.isBlank() -> "Capital: enter a number"
        else -> fields.firstNotNullOfOrNull { (label, s) -> s.value.takeIf { it.isNotBlank() }?.let { numberProblem(it) }?.let { "$label: $it" } }
    }
    // A passing check sets the error to null, which also clears an older message before the run
    // starts.
    if (error.value != null) return
    val keys = listOf("capital", "fee", "stop", "take", "maxBars")
    // Blank or unparsable text gives null; blanks have already passed the checks, so only they
    // reach here as null.
    val numbers = keys.zip(fields).associate { (k, f) -> k to f.second.value.trim().toDoubleOrNull() }
    val req = request(key, rules, compare, symbol.value, interval.value, numbers)
    // All checks have passed at this point; launchRun handles the bar and the call.
    launchRun(req, busy, error, result, runs, scope)
}

/** Posts [req] and fills the states; the bar tells how it goes. */
private fun launchRun(req: JsonObject, busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, runs: MutableIntState, scope: CoroutineScope) {
    // Repeats the busy guard because onBarUpdate and onRunBacktest call this directly, skipping
    // startRun.
    if (busy.value) return
    val bar = model().bar
    // Stored before the call, so Update and Save refer to this request even if the run then fails.
    bar.last = req
    busy.value = true
    error.value = null
    // Name, symbol and interval come from the request itself, so a rerun of a saved request shows
    // its own values.
    bar.status.value = "Running ${req.str("name")} on ${req.str("symbol")} ${req.str("interval")}…"
    // Runs on the bar's MainScope, so state writes happen on the main thread while the call itself
    // switches to IO.
    scope.launch {
        try {
            // Any exception from the call, including a malformed answer, goes to the catch below.
            val r = withContext(Dispatchers.IO) { MarketsStore.runBacktest(req) }
            // The result is written before the count, so anything reacting to runs already sees
            // the new result.
            result.value = r
            runs.intValue++
            val s = r.stats[0]
            // Summarises only the first strategy: its return, the return of holding, and its trade
            // count.
            bar.status.value = "${r.names[0]} on ${r.symbol}: ${pct(s.num("returnPct"))}, holding ${pct(s.num("holdPct"))}, ${s.num("trades")?.toInt()} trades"
        } catch (e: Exception) {
            // Uses the server's `error` field when the message is JSON carrying one (problem()).
            // The status line is emptied so the error shows in the bar.
            error.value = problem(e)
            bar.status.value = ""
        } finally {
            // Always cleared, so a failed call never leaves Run and Update disabled.
            busy.value = false
        }
    }
}

/** Runs a rule set from the rule builder. */
fun runBacktestWithRuleSet(
    busy: MutableState<Boolean>, error: MutableState<String?>, scope: CoroutineScope, result: MutableState<BtResult?>,
    symbol: MutableState<String>, interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>,
    store: MarketsStore, stop: MutableState<String>, take: MutableState<String>, maxBars: MutableState<String>,
    runs: MutableIntState, key: String, rules: RuleSet, json: JsonObject,
): Any {
    // The rule set object itself is not sent; only its JSON is, under the given key.
    startRun(busy, error, scope, result, symbol, interval, capital, fee, stop, take, maxBars, runs, key, json)
    return Unit
}

/** Runs a graph of models from the strategy builder; [json] is the rules JSON it stands for. */
fun runBacktestWithModels(
    busy: MutableState<Boolean>, error: MutableState<String?>, scope: CoroutineScope, result: MutableState<BtResult?>,
    symbol: MutableState<String>, interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>,
    store: MarketsStore, stop: MutableState<String>, take: MutableState<String>, maxBars: MutableState<String>,
    runs: MutableIntState, key: String, models: List<*>, json: JsonObject,
): Any {
    // Kept first, so the graph builder opens on these models next time, even if the run's checks
    // fail.
    model().models.value = models
    // The run posts the rules JSON the graph stands for, not the models.
    startRun(busy, error, scope, result, symbol, interval, capital, fee, stop, take, maxBars, runs, key, json)
    return Unit
}

/** Takes a rule set from the rule builder into the setup and closes the builder. */
fun applyRuleSet(open: MutableState<String?>, key: String, rules: RuleSet, json: JsonObject): Any {
    // Works on the shared Model, not on passed states, because the builder hands over only its own
    // open state.
    val m = model()
    // The builder's key becomes the rule set's name in the setup.
    m.name.value = key
    m.entry.apply { clear(); addAll(rules.entry) }
    m.exit.apply { clear(); addAll(rules.exit) }
    // Switches the setup to Rules so the taken lists are what the next run uses.
    m.strategy.value = RULES
    // Closing the builder brings the tab back to the setup, saved list and result.
    open.value = null
    return Unit
}

/** Takes a graph of models from the strategy builder into the setup as the rules it stands for, and closes the builder. */
fun applyRuleList(open: MutableState<String?>, key: String, models: List<*>, json: JsonObject): Any {
    // Throws if the JSON does not decode as a RuleSet; nothing is changed in that case.
    val rules = MarketsStore.json.decodeFromJsonElement(RuleSet.serializer(), json)
    // Models are kept before applying, so the graph builder reopens on them.
    model().models.value = models
    return applyRuleSet(open, key, rules, json)
}

/** The bar's Update: runs the last request again, on today's candles. */
fun onBarUpdate(state: BacktestBarState): Any {
    // The last request is whatever launchRun sent last, whether from the setup, a comparison or a
    // saved row.
    val last = state.last
    // Until something has run, only the status explains why nothing happened.
    if (last == null) state.status.value = "Nothing to update yet: run a backtest first"
    else launchRun(last, state.busy, state.error, state.result, state.runs, state.scope)
    return Unit
}

/** The bar's Refresh: clears the message and reads the saved backtests again. */
fun onBarRefresh(state: BacktestBarState): Any {
    // Clears only the error. The status is then overwritten by onStoreReload with the count of
    // saved backtests.
    state.error.value = null
    // Reads the local saved list again and reports its size; the server is not called.
    onStoreReload(MarketsStore)
    return Unit
}

/** Setup: removes rule #[index]. */
fun removeRule(list: SnapshotStateList<Rule>, index: Int): Any {
    // An index that is already out of range, for example after a double tap, is ignored.
    if (index in list.indices) list.removeAt(index)
    return Unit
}

/** Setup: a preset's parameter [key]. */
fun setParam(params: MutableState<Map<String, String>>, key: String, value: String): Any {
    // Assigns a new map, so the state sees a changed value and the field redraws.
    params.value = params.value + (key to value)
    return Unit
}

/** Setup: picks a strategy (the rules or a preset, with its default parameters). */
fun selectStrategy(strategy: MutableState<String>, params: MutableState<Map<String, String>>, name: String): Any {
    // Rules has no entry in PRESETS, so picking it leaves no parameters.
    strategy.value = name
    // Each pick restarts from the preset's defaults, discarding edited values.
    params.value = PRESETS[name]?.params.orEmpty()
    return Unit
}

/** What is wrong with a number typed in the setup, or null when it is one. */
fun numberProblem(text: String): Any? = when {
    // Examples: "  " gives "enter a number", "abc" gives "\"abc\" is not a number", and "-1" gives
    // "enter 0 or more". " 5 " and "0" pass.
    text.isBlank() -> "enter a number"
    text.trim().toDoubleOrNull() == null -> "\"$text\" is not a number"
    text.trim().toDouble() < 0 -> "enter 0 or more"
    else -> null
}

/** Setup: adds the rule written in [text] to [list], or says in [message] what is wrong. */
fun updateList(list: SnapshotStateList<Rule>, text: MutableState<String>, message: MutableState<String?>): Any {
    // Any IllegalArgumentException from reading the rule becomes the field's note, with its
    // message as text.
    try {
        // Added only after reading succeeds, so a failed line leaves the list unchanged.
        list += readRule(text.value)
        // The field is emptied and the note cleared only on success.
        text.value = ""
        message.value = null
    } catch (e: IllegalArgumentException) {
        message.value = e.message
    }
    return Unit
}

/** Setup: clears [list]. */
fun clearList(list: SnapshotStateList<Rule>): Any {
    list.clear()
    return Unit
}

/** Setup: the symbol. */
fun onSetupSymbolChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Setup: the interval. */
fun onSetupIntervalChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Setup: the capital. */
fun onSetupCapitalChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Setup: the fee in percent. */
fun onSetupFeeChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Setup, exits: the stop loss in percent. */
fun onStopLossChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Setup, exits: the take profit in percent. */
fun onTakeProfitChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Setup, exits: the most bars a trade is held. */
fun onMaxBarsChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** The rules the setup runs: the built ones, or the picked preset's with its parameters; throws with what is wrong. */
private fun setupRules(entry: List<Rule>, exit: List<Rule>, strategy: String, params: Map<String, String>, name: String): RuleSet {
    // Anything that is not a preset name, Rules included, uses the built lists. The name must be
    // non-blank after trimming and there must be at least one entry rule; exits may be empty.
    val preset = PRESETS[strategy] ?: return RuleSet(name.trim(), entry.toList(), exit.toList()).also {
        require(it.name.isNotEmpty()) { "Give the rules a name" }
        require(it.entry.isNotEmpty()) { "Add at least one entry rule" }
    }
    // Every parameter must be a number of 0 or more. The first failure is thrown as "key:
    // problem", for example "fast: enter a number".
    params.forEach { (k, v) -> numberProblem(v)?.let { throw IllegalArgumentException("$k: $it") } }
    // Each {key} is replaced by its trimmed value before the line is read. For example,
    // "rsi({period}) < {low}" with 14 and 30 gives "rsi(14) < 30".
    fun fill(lines: List<String>) = lines.map { l -> readRule(params.entries.fold(l) { s, (k, v) -> s.replace("{$k}", v.trim()) }) }
    // A preset's rules take the preset's name. Any IllegalArgumentException from reading a filled
    // line reaches the caller's catch.
    return RuleSet(strategy, fill(preset.entry), fill(preset.exit))
}

/** Setup: Run. */
fun onSetupRun(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any {
    // A failure here goes to the error line and stops before any other check runs.
    val rules = try { setupRules(entry, exit, strategy.value, params.value, name.value) } catch (e: IllegalArgumentException) { error.value = e.message; return Unit }
    // Runs under the rule set's name, which is also the request key.
    startRun(busy, error, scope, result, symbol, interval, capital, fee, stop, take, maxBars, runs, rules.name, rules.toJson())
    return Unit
}

/** Setup: turns the picked preset into rules to edit. */
fun onSetupApply(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any {
    // Fails the same way as Run, with the reason on the error line, and leaves the setup
    // unchanged.
    val rules = try { setupRules(entry, exit, strategy.value, params.value, name.value) } catch (e: IllegalArgumentException) { error.value = e.message; return Unit }
    // Lists are replaced in place, so the rule rows update without replacing the state objects.
    entry.apply { clear(); addAll(rules.entry) }
    exit.apply { clear(); addAll(rules.exit) }
    // For a preset, the rules take the preset's name, such as "RSI dip".
    name.value = rules.name
    // Switching to Rules shows the filled rules for editing. Run then uses them, not the preset.
    strategy.value = RULES
    error.value = null
    return Unit
}

/** Saved: runs the setup compared with the ticked saved backtests. */
fun runCompared(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any {
    val m = model()
    // Checks the setup's own rules first; a failure stops the comparison before anything is sent.
    val rules = try { setupRules(entry, exit, strategy.value, params.value, name.value) } catch (e: IllegalArgumentException) { error.value = e.message; return Unit }
    // Each ticked backtest's rules are renamed to its saved name, so results list them by that
    // name. A ticked entry without a rules object is skipped.
    val compare = m.ticked.mapNotNull { s -> (s.request["rules"] as? JsonObject)?.let { JsonObject(it + ("name" to JsonPrimitive(s.name))) } }
    // The setup's rules go first, so result index 0 is the setup and the ticked ones follow in
    // tick order.
    startRun(busy, error, scope, result, symbol, interval, capital, fee, stop, take, maxBars, runs, rules.name, rules.toJson(), compare)
    return Unit
}

/** Result: saves the run's request and result under the name given ([name]), or the run's name. */
fun saveResult(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any {
    val m = model()
    // Does nothing until a run has succeeded and a request is stored.
    val r = result.value ?: return Unit
    val req = m.bar.last ?: return Unit
    // A blank "Save as" falls back to the first strategy's name.
    val title = name.value.trim().ifEmpty { r.names[0] }
    // Thins the curve to about 60 points. For example, 250 values give a step of 4: indices 0, 4,
    // …, 248 make 63 points, and the final value is appended for 64. Fewer than 120 values give a
    // step of 1 and keep all of them.
    val step = (r.equity[0].size / 60).coerceAtLeast(1)
    // The saved rules take the title as their name, so a comparison later lists this backtest
    // under it.
    val rules = (req["rules"] as? JsonObject)?.let { JsonObject(it + ("name" to JsonPrimitive(title))) }
    // Keeps the request without its comparisons, so running the saved one again runs only its own
    // rules. Without a rules object, an empty one is stored.
    val kept = JsonObject(req - "compare" + ("rules" to (rules ?: JsonObject(emptyMap()))))
    // Keeps only the first strategy's stats and curve, with the current time as save time. The
    // pair of name and time is what rows are keyed and merged by.
    m.saved += Saved(title, kept, r.stats[0], r.equity[0].filterIndexed { i, _ -> i % step == 0 } + r.equity[0].last(), System.currentTimeMillis())
    // Written out through the same call that removeSaved and removeAllSaved make after changing
    // the list.
    MarketsSupplierFn(store, 5).invoke()
    // Clears the field so the next save starts blank.
    name.value = ""
    m.bar.status.value = "Saved \"$title\""
    return Unit
}

/** Setup: back to the defaults. */
fun resetSetup(
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, scope: CoroutineScope,
    busy: MutableState<Boolean>, error: MutableState<String?>, result: MutableState<BtResult?>, symbol: MutableState<String>,
    interval: MutableState<String>, capital: MutableState<String>, fee: MutableState<String>, stop: MutableState<String>,
    store: MarketsStore, take: MutableState<String>, maxBars: MutableState<String>, strategy: MutableState<String>,
    runs: MutableIntState, params: MutableState<Map<String, String>>, name: MutableState<String>,
): Any {
    // Clears the built rules but keeps their name reset below. Models, saved backtests and ticks
    // are not touched.
    entry.clear()
    exit.clear()
    // These defaults must match the Model's initial values, so a reset tab looks like a fresh one.
    listOf(symbol to "BTCUSD", interval to "1d", capital to "10000", fee to "0.1", stop to "", take to "", maxBars to "", strategy to RULES, name to "My rules")
        .forEach { (s, v) -> s.value = v }
    // Parameters are emptied because the strategy goes back to Rules.
    params.value = emptyMap()
    error.value = null
    // A null result hides the result card.
    result.value = null
    return Unit
}

/** Saved: ticks or unticks [saved] for comparison. */
fun toggleSaved(checked: Boolean, ticked: SnapshotStateList<Saved>, saved: Saved): Any {
    // Ticking never adds a duplicate. Unticking removes the entry equal to this one.
    if (checked) { if (saved !in ticked) ticked += saved } else ticked.remove(saved)
    return Unit
}

/** Saved: loads [saved] back into the setup (its rules, market and exits) and closes its row. */
fun loadSavedIntoSetup(saved: Saved, name: MutableState<String>, strategy: MutableState<String>, open: MutableState<Int>): Any {
    // Fills the shared Model's lists and fields directly; only the name, strategy and open row are
    // passed in.
    val m = model()
    val req = saved.request
    (req["rules"] as? JsonObject)?.let { runCatching { MarketsStore.json.decodeFromJsonElement(RuleSet.serializer(), it) }.getOrNull() }?.let {
        // Rules replace the setup's only when the saved request holds a rules object that decodes.
        // Otherwise the current rules stay.
        m.entry.apply { clear(); addAll(it.entry) }
        m.exit.apply { clear(); addAll(it.exit) }
    }
    // The setup takes the saved name, which is also the name its rules were saved under.
    name.value = saved.name
    strategy.value = RULES
    // Numbers were sent as doubles, so "10000.0" is shown as "10000" while "0.1" stays as is. A
    // field left out of the request, such as a blank stop, becomes empty.
    listOf("symbol" to m.symbol, "interval" to m.interval, "capital" to m.capital, "fee" to m.fee, "stop" to m.stop, "take" to m.take, "maxBars" to m.maxBars)
        .forEach { (k, s) -> s.value = req.str(k)?.removeSuffix(".0").orEmpty() }
    // Closes the row that was opened for this load.
    open.value = -1
    m.bar.status.value = "Loaded \"${saved.name}\": run it to see its result on today's candles"
    return Unit
}

/** Saved: removes [saved] and says so. */
fun removeSaved(list: SnapshotStateList<Saved>, saved: Saved, toaster: Toaster, open: MutableState<Int>): Any {
    // Removed by equality, so any equal entry is removed.
    list.remove(saved)
    // Also unticked, so a comparison never refers to a deleted backtest.
    model().ticked.remove(saved)
    // Written out right away, like a save.
    MarketsSupplierFn(MarketsStore, 5).invoke()
    // Closes the open row, since the indices after this one shift down.
    open.value = -1
    toaster.show("Removed \"${saved.name}\"")
    return Unit
}

/** Saved: opens row #[index] for [saved]'s actions, or closes it. */
fun toggleSavedRow(saved: Saved, index: Int, open: MutableState<Int>): Any {
    // Tapping the open row closes it; tapping another row opens that one instead.
    open.value = if (open.value == index) -1 else index
    // Opening shows the saved return on the bar; closing clears the status.
    model().bar.status.value = if (open.value == index) "\"${saved.name}\": ${pct(saved.stats.num("returnPct"))}" else ""
    return Unit
}

/** Saved: the small equity curve of a saved backtest. */
fun drawChart(equity: State<List<Double>>, ds: DrawScope): Any {
    // The curve fills the whole small canvas and is scaled to its own lowest and highest values.
    curve(ds, equity.value, appTheme().accent, Size(ds.size.width, ds.size.height))
    return Unit
}

/** Draws [values] as a line scaled to [size]. */
private fun curve(ds: DrawScope, values: List<Double>, color: androidx.compose.ui.graphics.Color, size: Size, lo: Double = values.minOrNull() ?: 0.0, hi: Double = values.maxOrNull() ?: 1.0) {
    // Fewer than two points cannot form a line, and this also avoids dividing by a zero lastIndex
    // below.
    if (values.size < 2) return
    // A flat series would give a span of 0. Using 1 instead draws it along the bottom edge.
    val span = (hi - lo).takeIf { it > 0 } ?: 1.0
    val path = Path()
    values.forEachIndexed { i, v ->
        val x = size.width * i / values.lastIndex
        // Inverted, so higher values sit higher. For example, with lo 100 and hi 200, the value
        // 150 lands at half the height and 200 at the top.
        val y = (size.height * (1 - (v - lo) / span)).toFloat()
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    // Draws the whole series as one path with a 2px stroke.
    ds.drawPath(path, color, style = Stroke(width = 2f))
}

/** Saved: asks before removing them all. */
fun askRemoveAllSaved(ask: MutableState<Boolean>, message: MutableState<String?>): Any {
    ask.value = true
    // The count is the number saved when asked; it is stored in the question text.
    message.value = "Remove all ${model().saved.size} saved backtests?"
    return Unit
}

/** Saved: drops the question. */
fun dropRemoveAllQuestion(ask: MutableState<Boolean>, message: MutableState<String?>): Any {
    ask.value = false
    // Cancelling clears the text as well as the flag, so no old question shows next time.
    message.value = null
    return Unit
}

/** Saved: runs the open saved backtest (row [picked]) again on today's candles. */
fun onRunBacktest(
    toaster: Toaster, busy: MutableState<Boolean>, error: MutableState<String?>,
    result: MutableState<BtResult?>, picked: MutableState<Int>, status: MutableState<String>,
): Any {
    val m = model()
    // A row index that no longer exists does nothing.
    val s = m.saved.getOrNull(picked.value) ?: return Unit
    // Checked here so the user gets a toast instead of a silent refusal from launchRun.
    if (busy.value) { toaster.show("A backtest is running already"); return Unit }
    // Sends the saved request unchanged, using its own symbol, interval and numbers rather than
    // the setup's.
    launchRun(s.request, busy, error, result, m.bar.runs, m.bar.scope)
    // Toasts the bar's status right after launchRun has set it to the "Running …" line.
    toaster.show(status.value)
    return Unit
}

/** Result: the tab shown. */
fun selectTab(tab: MutableState<String>, label: String): Any {
    // Stores the label itself; ResultBlock maps it back to an index.
    tab.value = label
    return Unit
}

/** Result: the name to save under. */
fun onResultText(state: MutableState<String>, text: String): Any {
    // Stores the raw text; saveResult trims it.
    state.value = text
    return Unit
}

/** Result: moves the equity marker to [fraction] and reads the equity of strategy [name] and of holding there. */
fun onResultSlide(name: String, fraction: Float): Any {
    // The marker moves before the result check, so the line follows the slider even without a
    // result.
    val m = model()
    m.marker.value = fraction
    val r = m.bar.result.value ?: return Unit
    // A name not among the strategies reads the first one.
    val i = r.names.indexOf(name).coerceAtLeast(0)
    // Maps the fraction to the nearest lower date index. For example, 0.5 with 101 dates gives
    // index 50, and 1.0 gives the last index.
    val at = (fraction * r.dates.lastIndex).toInt().coerceIn(0, r.dates.lastIndex)
    // Reads the strategy's equity and the holding equity at the same index, both with thousands
    // separators and two decimals.
    m.readout.value = "${r.dates[at]}: $name %,.2f, holding %,.2f".format(r.equity[i][at], r.hold[at])
    return Unit
}

/** Result: draws each strategy's equity, holding (muted) and the marker with the date under it. */
fun drawEquity(r: BtResult, measurer: TextMeasurer, marker: MutableState<Float>, ds: DrawScope): Any {
    // Themes are read once per draw so every curve uses the same colours.
    val look = appTheme()
    // Every curve is scaled to one common range, holding included, so their heights can be
    // compared directly.
    val all = r.equity.flatten() + r.hold
    // Nothing is drawn when there are no equity or holding values at all.
    val lo = all.minOrNull() ?: return Unit
    val hi = all.maxOrNull() ?: return Unit
    // The bottom 16dp is kept free for the date under the marker.
    val chart = Size(ds.size.width, ds.size.height - with(ds) { 16.dp.toPx() })
    // Holding is drawn first, in the muted colour, so the strategies draw over it.
    curve(ds, r.hold, look.inkMuted, chart, lo, hi)
    r.equity.forEachIndexed { i, e -> curve(ds, e, look.accents[i % look.accents.size], chart, lo, hi) }
    // The marker's x is the same fraction of the width that onResultSlide uses for the date index.
    val x = chart.width * marker.value
    ds.drawLine(look.border, Offset(x, 0f), Offset(x, chart.height), strokeWidth = 2f)
    // An empty date list gives a lastIndex of -1, which is raised to 0, so the range stays valid
    // and getOrNull then finds nothing to draw.
    val at = (marker.value * r.dates.lastIndex).toInt().coerceIn(0, r.dates.lastIndex.coerceAtLeast(0))
    r.dates.getOrNull(at)?.let {
        val text = measurer.measure(it, look.type.caption.copy(color = look.inkMuted))
        // The date is centred on the marker, but kept inside the canvas so the text is not clipped
        // at either edge.
        ds.drawText(text, topLeft = Offset((x - text.size.width / 2).coerceIn(0f, (ds.size.width - text.size.width).coerceAtLeast(0f)), chart.height))
    }
    return Unit
}

/** Analysis: the key of a stats row. */
fun itemKey(row: Pair<*, *>): Any = row.first ?: ""

/** Analysis: a bar for a value in percent, from the middle: right and up-coloured when above 0. */
fun drawValue(value: Double, ds: DrawScope): Any {
    // The middle of the canvas stands for 0%.
    val mid = ds.size.width / 2
    // Scales 100% to half the width and clamps beyond that. For example, with a 200px width, 25
    // gives a 25px bar to the right and -250 fills the whole left half.
    val w = (mid * (value / 100).coerceIn(-1.0, 1.0)).toFloat()
    // A value of 0 still gets a 1px mark. The colour follows the value's sign through pctColor.
    ds.drawRect(pctColor(value), Offset(if (w < 0) mid + w else mid, 0f), Size(kotlin.math.abs(w).coerceAtLeast(1f), ds.size.height))
    return Unit
}

/** Analysis: the bars of the trade-return buckets, losses down-coloured. */
fun drawItems(counts: ArrayList<*>, ds: DrawScope): Any {
    // The counts arrive as an untyped list and must all be numbers.
    val n = counts.map { (it as Number).toInt() }
    // Scaled to the largest bucket, so the fullest bar reaches the top. A floor of 1 keeps the
    // height finite when every count is 0.
    val top = (n.maxOrNull() ?: 0).coerceAtLeast(1)
    // Splits the width evenly among the buckets. With six buckets and a 300px canvas each gets
    // 50px.
    val w = ds.size.width / n.size.coerceAtLeast(1)
    n.forEachIndexed { i, c ->
        val h = ds.size.height * c / top
        // The first half of the buckets is coloured as losses; with six buckets that is the three
        // below 0. Each bar is inset 2px on both sides.
        ds.drawRect(if (i < n.size / 2) appTheme().down else appTheme().up, Offset(i * w + 2f, ds.size.height - h), Size(w - 4f, h))
    }
    return Unit
}

/** Analysis: the label of a trade-return bucket. */
fun entryLabel(entry: Map.Entry<*, *>): Any = "${entry.key}: ${entry.value}"

/** The key of a saved row: its name and time. */
fun pairKey(row: Pair<*, *>): Any = "${row.first}@${row.second}"

/** Keeps the setup's rules when the tab goes, for the next time the app starts. */
fun onDisposeScope(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose {
    // Writes only when a Model exists. It is read back by the next Model through `btg_rules`.
    current?.let { MarketsStore.kvPut("btg_rules", MarketsStore.json.encodeToString(RuleSet.serializer(), it.rules())) }
}

/**
 * One list serializer shared by the local store and both server calls.
 */
private val savedList = ListSerializer(Saved.serializer())

/** The saved backtests store: pulls those kept on the server and adds the ones missing here. */
fun onStoreRefresh(store: MarketsStore): Any {
    // Runs on the bar's scope, so its messages go to the run bar.
    val m = model()
    m.bar.scope.launch {
        try {
            // The answer must be an object with a `saved` array; otherwise this throws and the
            // catch shows the problem.
            val got = withContext(Dispatchers.IO) { store.json.decodeFromJsonElement(savedList, store.get("/actions/markets/backtests").jsonObject["saved"]!!) }
            // Only entries with a new pair of name and save time are added. Local entries are
            // never replaced or removed.
            val added = got.filter { g -> m.saved.none { it.name == g.name && it.at == g.at } }
            // Added at the end of the list, in the server's order.
            m.saved += added
            // The merged list is written out locally at once.
            MarketsSupplierFn(store, 5).invoke()
            // Reports both the server's total and how many of them were new here.
            m.bar.status.value = "Fetched ${got.size} saved backtests from the server, ${added.size} new"
        } catch (e: Exception) {
            // The error goes to the bar; the local list stays as it was.
            m.bar.error.value = problem(e)
        }
    }
    // Returns before the fetch finishes; results arrive through the bar's states.
    return Unit
}

/** The saved backtests store: reads them again. */
fun onStoreReload(store: MarketsStore): Any {
    // Replaces the list from the store, then reports its new size.
    onStoreLoad(store)
    // Counts after reloading, so the count is the store's.
    model().bar.status.value = "${model().saved.size} saved backtests"
    return Unit
}

/** The saved backtests store: unticks them all. */
fun untickAllSaved(store: MarketsStore): Any {
    // Clears only the ticks; every saved backtest stays.
    model().ticked.clear()
    return Unit
}

/** The saved backtests store: removes them all. */
fun removeAllSaved(store: MarketsStore): Any {
    // Clears the list and the ticks, then writes out the empty list.
    model().saved.clear()
    model().ticked.clear()
    // Written out right away, like removeSaved, so the removal persists.
    MarketsSupplierFn(store, 5).invoke()
    return Unit
}

/** The saved backtests store: reads them from `btg_saved`. */
fun onStoreLoad(store: MarketsStore): Any {
    val m = model()
    // Replaces rather than merges, so anything added but not written out is lost.
    m.saved.apply { clear(); addAll(store.savedBacktests()) }
    // Ticks that no longer match an entry after the reload are dropped.
    m.ticked.retainAll(m.saved)
    return Unit
}

/** The saved backtests store: keeps them in `btg_saved`. */
fun onStoreSave(store: MarketsStore): Any {
    // Writes a copy of the current list as one JSON array.
    store.kvPut("btg_saved", store.json.encodeToString(savedList, model().saved.toList()))
    return Unit
}

/** The saved backtests store: pushes them to the server, which keeps them for the other devices. */
fun onStoreSync(store: MarketsStore): Any {
    val m = model()
    // Sends the whole local list under `saved` in one request.
    val body = JsonObject(mapOf("saved" to store.json.encodeToJsonElement(savedList, m.saved.toList())))
    m.bar.scope.launch {
        try {
            // The server's answer must carry a `saved` array; its size becomes the reported count.
            val n = withContext(Dispatchers.IO) { store.post("/actions/markets/backtests", body).jsonObject["saved"]!!.jsonArray.size }
            m.bar.status.value = "Synced: the server keeps $n saved backtests"
        } catch (e: Exception) {
            // A failure leaves the local list as is and shows the problem on the bar.
            m.bar.error.value = problem(e)
        }
    }
    return Unit
}
