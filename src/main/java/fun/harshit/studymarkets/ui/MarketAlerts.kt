/*
 * Builds a dialog that lists the alerts the server keeps for one symbol and creates new ones,
 * either at a price level or on an indicator condition. MarketAlertsDialog holds the form state
 * and reloads the alert list each time its tick counter changes; serverCall increments that
 * counter after every create or enable call, successful or not. A condition is edited in a
 * CondDraft whose two CondSide objects are filled by CondEditor and SideEditor, and by the plain
 * handler functions further down that change the draft's fields. CondDraft.json and levelCondition
 * both produce the same left/op/right/timeframe object that is sent to the server. The suppression
 * is needed because the handlers are cast from Any to Kotlin function types, which the compiler
 * cannot check.
 */
@file:Suppress("UNCHECKED_CAST")

package `fun`.harshit.studymarkets.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import app.ui.AppButton
import app.ui.AppTextField
import app.ui.Corners
import app.ui.HintText
import app.ui.SSwitch
import app.ui.Sizes
import app.ui.Spacing
import app.ui.ThemeVariant
import app.ui.ToggleChip
import app.ui.Toaster
import app.ui.appTheme
import app.ui.pressable
import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.MarketBoard
import `fun`.harshit.studymarkets.data.ServerIndicators
import `fun`.harshit.studymarkets.data.SrvInd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.math.BigDecimal
import java.math.MathContext
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/** One side of a condition: the price ([field]), an indicator ([indicator], [params], its line [field]) or a [value]; [offset] bars ago. */
class CondSide(source: String, field: String) {
    /**
     * One of "price", "indicator" or "value"; it decides which of the other fields json writes
     * out.
     */
    var source by mutableStateOf(source)
    var indicator by mutableStateOf("")
    var params by mutableStateOf(listOf<Double>())
    var field by mutableStateOf(field)
    /**
     * Kept equal to the whole-number part of the first parameter by set, period and params, or 0
     * when there are no parameters.
     */
    var period by mutableIntStateOf(0)
    var value by mutableStateOf("")
    /**
     * How many bars back the side is read. The editor offers 0 to 2, and the handlers clamp it to
     * at least 0.
     */
    var offset by mutableIntStateOf(0)

    /** Picks [what]: a price field, an indicator as "id(param,…)" or a value, as [source] says. */
    fun set(source: String, what: String) {
        this.source = source
        when (source) {
            "indicator" -> {
                // For "rsi(14)" this gives "rsi", parameters [14.0] and period 14. For a bare
                // "rsi", substringAfter returns "", the split yields [""], and the parameters end
                // up empty with period 0.
                indicator = what.substringBefore('(')
                params = what.substringAfter('(', "").removeSuffix(")").split(',').mapNotNull { it.trim().toDoubleOrNull() }
                period = params.firstOrNull()?.toInt() ?: 0
                // Clears the line, so an indicator that has several lines starts with none chosen
                // until LinePicker sets one.
                field = ""
            }
            "value" -> value = what
            else -> field = what
        }
    }

    /**
     * Always writes source and offset, then only the fields that belong to the current source. A
     * numeric value such as "30" goes out as the number 30.0, while any other text stays a string.
     * An empty price field falls back to "close".
     */
    fun json(): JsonObject = JsonObject(
        mapOf("source" to JsonPrimitive(source), "offset" to JsonPrimitive(offset)) + when (source) {
            "indicator" -> mapOf(
                "indicator" to JsonPrimitive(indicator), "params" to JsonArray(params.map(::JsonPrimitive)),
                "period" to JsonPrimitive(period), "field" to JsonPrimitive(field),
            )
            "value" -> mapOf("value" to (value.trim().toDoubleOrNull()?.let(::JsonPrimitive) ?: JsonPrimitive(value)))
            else -> mapOf("field" to JsonPrimitive(field.ifEmpty { "close" }))
        },
    )
}

/** The condition of an alert while it is edited: left operand, operator, right operand or value, timeframe. */
class CondDraft {
    /**
     * The left side starts as the closing price. The right side starts as an empty value, so
     * refusal first asks for a value; its "close" field is used only if the right side is switched
     * to price.
     */
    val left = CondSide("price", "close")
    val right = CondSide("value", "close")
    var op by mutableStateOf(">")
    var timeframe by mutableStateOf("1h")

    /** Whether the editor shows, the side whose indicator is being picked, and why the last "Use" was refused. */
    var open by mutableStateOf(false)
    var picking by mutableStateOf<String?>(null)
    var error by mutableStateOf<String?>(null)

    fun json(): JsonObject = JsonObject(mapOf("left" to left.json(), "op" to JsonPrimitive(op), "right" to right.json(), "timeframe" to JsonPrimitive(timeframe)))

    /** What the condition still lacks; null when it is complete. */
    fun refusal(): String? = when {
        // Checked in order, so only the first missing piece is reported. A price side on either
        // end is always complete.
        left.source == "indicator" && left.indicator.isBlank() -> "Pick the indicator to watch."
        right.source == "indicator" && right.indicator.isBlank() -> "Pick the indicator to compare with."
        right.source == "value" && right.value.isBlank() -> "Enter the value to compare with."
        // This check comes after the blank check, so whitespace-only input gets the "Enter the
        // value" message instead.
        right.source == "value" && right.value.trim().toDoubleOrNull() == null -> "The value must be a number."
        else -> null
    }
}

private val OPERATORS = listOf(">", "<", "crosses above", "crosses below")
private val TIMEFRAMES = listOf("5m", "15m", "1h", "1d")
private val PRICE_FIELDS = listOf("close", "open", "high", "low")

/** Ready conditions: the left side, the operator and the right side, each as [CondSide.set] takes it. */
private val TEMPLATES = listOf(
    "RSI below 30" to listOf("indicator", "rsi(14)", "<", "value", "30"),
    "RSI above 70" to listOf("indicator", "rsi(14)", ">", "value", "70"),
    "Close crosses above EMA 20" to listOf("price", "close", "crosses above", "indicator", "ema(20)"),
)

/** The alerts of [symbol] kept on the server (enable, disable, delete) and a form for a new one, at a price level or on a condition. */
@Composable
fun MarketAlertsDialog(symbol: String, price: Double?, onDismiss: () -> Unit) {
    // Remembered for the lifetime of the dialog, so typed text and the draft survive recomposition
    // but reset when the dialog leaves composition.
    val alerts = remember { mutableStateListOf<JsonElement>() }
    val tick = remember { mutableIntStateOf(0) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val level = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val target = remember { mutableStateOf(symbol) }
    val useCondition = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val draft = remember { CondDraft() }
    val scope = rememberCoroutineScope()
    // Keyed on the counter, so every increment reruns the load. On failure the previous list is
    // kept and only the error text is set. The load always uses the dialog's symbol, even when a
    // new alert targets a different one.
    LaunchedEffect(tick.intValue) {
        runCatching { withContext(Dispatchers.IO) { MarketsStore.alerts(symbol) } }
            .fold({ alerts.clear(); alerts.addAll(it); loadError.value = null }, { loadError.value = boardError(it) })
    }
    Dialog(SwitchCallable(onDismiss, note, level, 13) as () -> Unit) {
        Column(
            Modifier.fillMaxWidth().background(appTheme().surface, Corners.card).verticalScroll(rememberScrollState()).padding(Spacing.lg),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            Text("Alerts · $symbol", color = appTheme().ink, style = appTheme().type.title)
            loadError.value?.let { HintText(it) }
            if (alerts.isEmpty() && loadError.value == null) HintText("No alerts on $symbol yet.")
            // Each entry is a raw JSON object. A missing condition is shown from an empty object,
            // and the switch is on only when "enabled" is literally true.
            alerts.forEachIndexed { i, a ->
                val o = a.jsonObject
                SSwitch(
                    MarketsStore.conditionText(o["condition"] ?: JsonObject(emptyMap())),
                    o["enabled"]?.jsonPrimitive?.booleanOrNull == true,
                    MultiRouter(scope, a, tick, 1) as (Boolean) -> Unit,
                    detail = o["note"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() },
                )
                // The label numbers alerts from 1, while the index passed along stays 0-based.
                AppButton("Delete alert ${i + 1}", IndexedActionRouter(alerts, i, 1) as () -> Unit, variant = ThemeVariant.Ghost)
            }
            Text("New alert", Modifier.padding(top = Spacing.sm), color = appTheme().ink, style = appTheme().type.title)
            AppTextField(target.value, StringSwitchUnary(10, target) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Symbol")
            SSwitch("Indicator condition", useCondition.value, StringSwitchUnary(13, useCondition) as (Boolean) -> Unit)
            if (!useCondition.value) {
                AppTextField(level.value, StringSwitchUnary(12, level) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Price level")
                if (price != null) {
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                        // With a price of 100, these chips offer 95, 98, 102 and 105 as levels.
                        listOf(-5.0, -2.0, 2.0, 5.0).forEach { p ->
                            ToggleChip("%+.0f%%".format(p), appTheme().accent, false, ScalarThunk(alerts, level, price * (1 + p / 100), 0) as () -> Unit)
                        }
                        // Adds the round levels on either side of the price, for example 1200 and
                        // 1300 for 1234.5.
                        roundLevels(price).forEach { v ->
                            ToggleChip(MarketBoard.num(v), appTheme().accent, false, ScalarThunk(alerts, level, v, 1) as () -> Unit)
                        }
                    }
                }
            } else {
                // Previews the draft as text even while it is incomplete, since json does not
                // validate.
                Text(MarketsStore.conditionText(draft.json()), color = appTheme().ink, style = appTheme().type.body)
                if (draft.open) CondEditor(draft, price)
                else AppButton("Edit condition", CondDraftThunkFn(draft, 2) as () -> Unit, variant = ThemeVariant.Tonal)
            }
            AppTextField(note.value, StringSwitchUnary(11, note) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Note (optional)")
            message.value?.let { HintText(it) }
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                AppButton("Create alert", {
                    // For a price alert this is null when the level is not a positive number. The
                    // message checks below depend on that null.
                    val condition = if (useCondition.value) draft.json() else levelCondition(level.value, price)
                    // For a condition, refusal decides the outcome, so the level check that
                    // follows only applies to price alerts.
                    message.value = when {
                        target.value.isBlank() -> "Enter the symbol."
                        useCondition.value -> draft.refusal()
                        condition == null -> "The price level must be a number above 0."
                        else -> null
                    }
                    if (message.value == null) {
                        // The !! cannot fail here: a null message means either the draft was
                        // complete (and draft.json is never null) or levelCondition returned an
                        // object. The symbol is trimmed and upper-cased.
                        val body = JsonObject(mapOf("symbol" to JsonPrimitive(target.value.trim().uppercase()), "condition" to condition!!, "note" to JsonPrimitive(note.value.trim())))
                        (SwitchCallable(scope, body, tick as Any, 2) as () -> Unit)()
                        // Only the level and note are cleared. The target symbol and the condition
                        // draft stay, ready for a similar alert.
                        level.value = ""
                        note.value = ""
                    }
                })
                AppButton("Close", SingleArgCallable(onDismiss, 1) as () -> Unit, variant = ThemeVariant.Ghost)
            }
        }
    }
}

/** The condition of a plain price alert at [level]: crossing it upwards when it is above [price], downwards when below. Null when [level] is not a number above 0. */
fun levelCondition(level: String, price: Double?): JsonObject? {
    // Input such as "abc", "0" or "-3" returns null.
    val v = level.trim().toDoubleOrNull()?.takeIf { it > 0 } ?: return null
    val right = CondSide("value", "close").apply { value = MarketBoard.num(v) }
    // With price 100, a level of 105 becomes "crosses above" and 95 becomes "crosses below". An
    // unknown price always gives "crosses above". The timeframe is fixed at 1h.
    return JsonObject(mapOf(
        "left" to CondSide("price", "close").json(), "op" to JsonPrimitive(if (price == null || v >= price) "crosses above" else "crosses below"),
        "right" to right.json(), "timeframe" to JsonPrimitive("1h"),
    ))
}

/** The round numbers just below and just above [price], a step of a tenth of its order of magnitude. */
fun roundLevels(price: Double): List<Double> {
    if (price <= 0) return emptyList()
    // The step is 10 to the power (order of magnitude minus 1). For 1234.5: log10 is about 3.09,
    // so step = 10^2 = 100 and below = floor(12.345) × 100 = 1200. For 0.0567 the step is 0.001
    // and below is 0.056.
    val step = 10.0.pow(floor(log10(price)) - 1)
    val below = floor(price / step) * step
    // Rounding to 8 significant digits through BigDecimal removes binary noise such as
    // 0.056000000000000001 before the values are shown.
    return listOf(below, below + step).map { BigDecimal(it).round(MathContext(8)).toDouble() }
}

/** Closes the dialog and clears its level ([level]) and note ([note]). */
fun onDismiss(close: () -> Unit, level: MutableState<String>, note: MutableState<String>): Any {
    level.value = ""
    note.value = ""
    close()
    return Unit
}

/** A level chip (a percent away from the price): puts [value] in the level field. */
fun pickPercentLevel(alerts: SnapshotStateList<JsonElement>, state: MutableState<String>, value: Double): Any {
    // Rounds to cents before formatting, so 102.3456 becomes 102.35.
    state.value = MarketBoard.num(Math.round(value * 100) / 100.0)
    return Unit
}

fun onAlertLevelChange(state: MutableState<String>, value: String): Any = onBoardsQueryChange(state, value)

fun onAlertNoteChange(state: MutableState<String>, value: String): Any = onBoardsQueryChange(state, value)

fun onAlertSymbolChange(state: MutableState<String>, value: String): Any = onBoardsQueryChange(state, value)

fun onUseConditionChange(state: MutableState<Boolean>, value: Boolean): Any {
    state.value = value
    return Unit
}

/** "Delete": deletes alert [index] on the server; it comes back, with a message, when the server refuses. */
fun removeAlert(alerts: SnapshotStateList<JsonElement>, index: Int): Any {
    // Removes the alert from the list right away. The server call follows, and the alert is put
    // back only if that call fails.
    val alert = alerts.removeAt(index)
    CoroutineScope(Dispatchers.Main).launch {
        runCatching { withContext(Dispatchers.IO) { MarketsStore.deleteAlert(idOf(alert)) } }.onFailure {
            // The list may have shrunk in the meantime, so the index is capped at the current size
            // to keep add in range.
            alerts.add(index.coerceAtMost(alerts.size), alert)
            Toaster(MarketsEnv.app).show(boardError(it))
        }
    }
    return Unit
}

/** A round-number chip: puts [value] in the level field. */
fun pickRoundLevel(alerts: SnapshotStateList<JsonElement>, state: MutableState<String>, value: Double): Any = pickPercentLevel(alerts, state, value)

/** An alert's switch: enables or disables it on the server, then lists the alerts again. */
fun setEnabled(scope: CoroutineScope, alert: JsonElement, tick: MutableIntState, on: Boolean): Any = serverCall(scope, tick) {
    MarketsStore.setAlertEnabled(idOf(alert), on)
}

/** "Create alert": posts [alert] (symbol, condition, note) to the server, then lists the alerts again. */
fun submitAlert(scope: CoroutineScope, alert: JsonElement, tick: MutableIntState): Any = serverCall(scope, tick) {
    val o = alert.jsonObject
    MarketsStore.createAlert(o["symbol"]!!.jsonPrimitive.content, o["condition"]!!.jsonObject, o["note"]?.jsonPrimitive?.contentOrNull.orEmpty())
}

/** Runs [call] off the main thread, then bumps [tick]; a refusal shows as a message. */
private fun serverCall(scope: CoroutineScope, tick: MutableIntState, call: () -> Unit): Any {
    // The increment runs after both success and failure, so the list is reloaded from the server
    // either way.
    scope.launch {
        runCatching { withContext(Dispatchers.IO) { call() } }.onFailure { Toaster(MarketsEnv.app).show(boardError(it)) }
        tick.intValue++
    }
    return Unit
}

/**
 * Throws if the alert has no "id" field.
 */
private fun idOf(alert: JsonElement) = alert.jsonObject["id"]!!.jsonPrimitive.content

fun dismiss(close: () -> Unit): Any {
    close()
    return Unit
}

/** The condition editor: each side (price, indicator or value), the operator, the timeframe; ready conditions; the indicator chooser when a side picks one. */
@Composable
fun CondEditor(draft: CondDraft, price: Double?) {
    val catalogue = remember { mutableStateOf<List<SrvInd>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Fills catalogue with the server's indicator list, or fills error. Until the list arrives,
    // the chooser and the name lookups work on an empty list.
    BoardLoad(catalogue, error) { ServerIndicators.catalogue() }
    // Shows the indicator chooser while picking names a side ("left" or "right"), and the
    // condition form when it is null. Setting or clearing picking is what switches between them.
    AnimatedContent(draft.picking, transitionSpec = UiRouteFn(3) as AnimatedContentTransitionScope<String?>.() -> ContentTransform, label = "condition") { side ->
        if (side != null) Column(verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            IndChooser(catalogue.value.orEmpty(), CondDraftBinaryFn(draft, if (side == "left") 0 else 2) as (String, List<Double>) -> Unit)
            AppButton("Back", { draft.picking = null }, variant = ThemeVariant.Ghost)
        } else Column(verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            Chips(TEMPLATES.map { it.first }, null) { label -> (DispatchThunk(0, draft, TEMPLATES.first { it.first == label }.second) as () -> Unit)() }
            HintText("When")
            SideEditor(draft, draft.left, true, catalogue.value.orEmpty())
            Chips(OPERATORS, draft.op, CondEditorUnaryFn(draft, 4) as (String) -> Unit)
            HintText("Than")
            SideEditor(draft, draft.right, false, catalogue.value.orEmpty())
            if (draft.right.source == "value") {
                // When the left side is an indicator the presets are typical oscillator levels.
                // Otherwise they are the price ±2% (98 and 102 for a price of 100), or no chips at
                // all when the price is unknown.
                val presets = if (draft.left.source == "indicator") listOf(30.0, 50.0, 70.0) else listOfNotNull(price).flatMap { p -> listOf(0.98, 1.02).map { p * it } }
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                    presets.forEach { v ->
                        val label = MarketBoard.num(Math.round(v * 100) / 100.0)
                        ToggleChip(label, appTheme().accent, false, ScalarThunk(draft, label, v, 2) as () -> Unit)
                    }
                }
            }
            HintText("Timeframe")
            Chips(TIMEFRAMES, draft.timeframe, CondEditorUnaryFn(draft, 10) as (String) -> Unit)
            draft.error?.let { HintText(it) }
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                AppButton("Use condition", CondDraftThunkFn(draft, 0) as () -> Unit)
                AppButton("Cancel", CondDraftThunkFn(draft, 1) as () -> Unit, variant = ThemeVariant.Ghost)
            }
        }
    }
}

/** A row of chips, [selected] marked; a tap hands the label to [onPick]. */
@Composable
private fun Chips(labels: List<String>, selected: String?, onPick: (String) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        labels.forEach { l -> ToggleChip(l, appTheme().accent, l == selected, { onPick(l) }) }
    }
}

/** One side of the condition: its source, then its price field, its indicator (period, parameters, line) or its value; and its bars ago. */
@Composable
private fun SideEditor(draft: CondDraft, side: CondSide, left: Boolean, catalogue: List<SrvInd>) {
    // Selects a different handler route for each side, so one composable can edit either
    // draft.left or draft.right.
    val k = if (left) 0 else 5
    Chips(if (left) listOf("price", "indicator") else listOf("value", "price", "indicator"), side.source, CondEditorUnaryFn(draft, k) as (String) -> Unit)
    when (side.source) {
        "price" -> Chips(PRICE_FIELDS, side.field) { f -> (CondDraftSupplierFn(draft, f, if (left) 0 else 1) as () -> Unit)() }
        "indicator" -> {
            val ind = catalogue.firstOrNull { it.id == side.indicator }
            // Shows the catalogue name when it is known, otherwise the id, followed by the
            // parameters, for example "RSI(14)".
            AppButton(if (side.indicator.isBlank()) "Pick an indicator" else (ind?.name ?: side.indicator) + side.params.takeIf { it.isNotEmpty() }?.joinToString(",", "(", ")") { MarketBoard.num(it) }.orEmpty(), {
                draft.picking = if (left) "left" else "right"
            }, variant = ThemeVariant.Tonal)
            if (side.indicator.isNotBlank()) {
                // The marked chip is the one whose text equals the period, so a period of 0 or 9
                // marks none.
                Chips(listOf("7", "14", "20", "50", "200"), side.period.toString()) { p -> (CondEditorUnaryFn(draft, if (left) 1 else 7) as (Int) -> Unit)(p.toInt()) }
                AppTextField(side.params.joinToString(",") { MarketBoard.num(it) }, { text ->
                    (CondDraftBinaryFn(draft, if (left) 1 else 3) as (String, List<Double>) -> Unit)(side.indicator, text.split(',').mapNotNull { it.trim().toDoubleOrNull() })
                }, Modifier.fillMaxWidth(), placeholder = "Parameters")
                val lines = ind?.lines.orEmpty()
                // Shown only for indicators with more than one line. The tapped index is turned
                // back into the line name before it is stored.
                if (lines.size > 1) LinePicker(lines, side.field) { i -> (CondEditorUnaryFn(draft, if (left) 2 else 6) as (String) -> Unit)(lines[i]) }
            }
        }
        else -> AppTextField(side.value, CondEditorUnaryFn(draft, 8) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Value")
    }
    // The clamp keeps the label lookup in range, and the tapped label's position in the list
    // becomes the offset.
    Chips(listOf("now", "1 bar ago", "2 bars ago"), listOf("now", "1 bar ago", "2 bars ago")[side.offset.coerceIn(0, 2)]) { o ->
        (CondEditorUnaryFn(draft, if (left) 3 else 9) as (Int) -> Unit)(listOf("now", "1 bar ago", "2 bars ago").indexOf(o))
    }
}

/** The server's indicators, searchable; a tap hands the indicator's id and default parameters to [pick]. */
@Composable
fun IndChooser(catalogue: List<SrvInd>, pick: (String, List<Double>) -> Unit) {
    val query = remember { mutableStateOf("") }
    Text("Pick an indicator", color = appTheme().ink, style = appTheme().type.title)
    AppTextField(query.value, StringSwitchUnary(9, query) as (String) -> Unit, Modifier.fillMaxWidth(), placeholder = "Search indicators")
    // A blank query lists everything. Otherwise the trimmed query is matched case-insensitively
    // against both the name and the id.
    catalogue.filter { query.value.isBlank() || it.name.contains(query.value.trim(), true) || it.id.contains(query.value.trim(), true) }.forEach { ind ->
        Row(Modifier.fillMaxWidth().heightIn(min = Sizes.rowMin).pressable(SwitchCallable(pick, ind, query, 1) as () -> Unit).padding(horizontal = Spacing.xs)) {
            // The parameter suffix, such as " (period 14)", is added only when the indicator has
            // parameters.
            Text(ind.name + ind.params.entries.joinToString(", ", " (", ")") { "${it.key} ${MarketBoard.num(it.value)}" }.takeIf { ind.params.isNotEmpty() }.orEmpty(), color = appTheme().ink, style = appTheme().type.body)
        }
    }
}

/** The lines of an indicator (MACD's macd, signal, hist); a tap hands the line's index to [pick]. */
@Composable
fun LinePicker(lines: List<String>, selected: String, pick: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        lines.forEachIndexed { i, l -> ToggleChip(l, appTheme().accent, l == selected, LinePickerThunk(pick, i) as () -> Unit) }
    }
}

/** An indicator picked in the chooser: hands it on and clears the search. */
fun chooseIndicator(pick: (String, List<Double>) -> Unit, indicator: SrvInd, state: MutableState<String>): Any {
    // Passes the catalogue's default parameter values in their map order.
    pick(indicator.id, indicator.params.values.toList())
    state.value = ""
    return Unit
}

fun onIndChooserQueryChange(state: MutableState<String>, value: String): Any = onBoardsQueryChange(state, value)

/** The editor's change between the condition and the indicator chooser: a short cross-fade. */
fun contentTransform(scope: AnimatedContentTransitionScope<*>): ContentTransform = fadeIn(tween(150)) togetherWith fadeOut(tween(150))

/** A value chip: compares with [value]. */
fun onValueAction(draft: CondDraft, label: String, value: Double): Any {
    // The right side becomes a value of the preset rounded to cents, as shown on its chip.
    draft.right.set("value", MarketBoard.num(Math.round(value * 100) / 100.0))
    return Unit
}

/** A side's source: picking "indicator" opens the chooser when none is picked yet. */
private fun source(draft: CondDraft, side: CondSide, name: String, value: String): Any {
    side.source = value
    // Switching to indicator with none chosen sets picking, which makes CondEditor show the
    // chooser for this side right away.
    if (value == "indicator" && side.indicator.isBlank()) draft.picking = name
    return Unit
}

/** A side's period: the indicator's first parameter. */
private fun period(side: CondSide, value: Int): Any {
    side.period = value
    // Replaces only the first parameter. [12,26,9] with 14 becomes [14,26,9], and an empty list
    // becomes [14].
    side.params = listOf(value.toDouble()) + side.params.drop(1)
    return Unit
}

fun onLeftSourceChange(draft: CondDraft, value: String): Any = source(draft, draft.left, "left", value)

fun onLeftPeriodChange(draft: CondDraft, value: Int): Any = period(draft.left, value)

fun onLeftFieldChange(draft: CondDraft, value: String): Any {
    draft.left.field = value
    return Unit
}

fun onLeftOffsetChange(draft: CondDraft, value: Int): Any {
    draft.left.offset = value.coerceAtLeast(0)
    return Unit
}

fun onOperatorChange(draft: CondDraft, value: String): Any {
    draft.op = value
    return Unit
}

fun onRightSourceChange(draft: CondDraft, value: String): Any = source(draft, draft.right, "right", value)

fun onRightFieldChange(draft: CondDraft, value: String): Any {
    draft.right.field = value
    return Unit
}

fun onRightPeriodChange(draft: CondDraft, value: Int): Any = period(draft.right, value)

fun onRightValueChange(draft: CondDraft, value: String): Any {
    draft.right.value = value
    return Unit
}

fun onRightOffsetChange(draft: CondDraft, value: Int): Any {
    draft.right.offset = value.coerceAtLeast(0)
    return Unit
}

fun onTimeframeChange(draft: CondDraft, value: String): Any {
    draft.timeframe = value
    return Unit
}

/** An indicator picked for a side: its id and parameters, its first line; the chooser closes. */
private fun indicator(draft: CondDraft, side: CondSide, name: String, params: List<Double>): Any {
    // Rebuilds the "id(p1,p2)" text and parses it again through set. Empty parameters give "id()",
    // which parses back to no parameters. Clearing picking returns to the form.
    side.set("indicator", name + params.joinToString(",", "(", ")") { MarketBoard.num(it) })
    draft.picking = null
    return Unit
}

/** Parameters typed for a side's indicator. */
private fun params(side: CondSide, params: List<Double>): Any {
    side.params = params
    // Typed text "12, 26,x" keeps [12.0, 26.0] and sets period 12. Entries that are not numbers
    // are dropped, and no numbers gives period 0.
    side.period = params.firstOrNull()?.toInt() ?: 0
    return Unit
}

fun onLeftIndicatorPick(draft: CondDraft, name: String, params: List<Double>): Any = indicator(draft, draft.left, name, params)

fun onLeftParamsPick(draft: CondDraft, name: String, params: List<Double>): Any = params(draft.left, params)

fun onRightIndicatorPick(draft: CondDraft, name: String, params: List<Double>): Any = indicator(draft, draft.right, name, params)

fun onRightParamsPick(draft: CondDraft, name: String, params: List<Double>): Any = params(draft.right, params)

/** A price field chip of the left side. */
fun onLeftOptionClick(draft: CondDraft, label: String): Any = onLeftFieldChange(draft, label)

fun onRightOptionClick(draft: CondDraft, label: String): Any = onRightFieldChange(draft, label)

/** "Use condition": closes the editor, or says what the condition lacks. */
fun onConfirm(draft: CondDraft): Any {
    // The error stays on screen until the next confirm or template pick. The editor closes only
    // when nothing is missing.
    draft.error = draft.refusal()
    if (draft.error == null) draft.open = false
    return Unit
}

/** A ready condition: its left side, operator and right side ([preset], as [TEMPLATES] holds them). */
fun onDraftClick(draft: CondDraft, preset: List<String>): Any {
    // set changes only the field or value for non-indicator sources, so an indicator chosen
    // earlier stays on the side. json leaves it out unless the source is indicator.
    draft.left.set(preset[0], preset[1])
    draft.op = preset[2]
    draft.right.set(preset[3], preset[4])
    draft.error = null
    return Unit
}

/** "Cancel": the editor closes and the condition starts over. */
fun onCondEditorDismiss(draft: CondDraft): Any {
    // The right value becomes empty, so refusal reports it again. onDraftClick does not reset
    // offsets, timeframe or picking, so they are reset below.
    onDraftClick(draft, listOf("price", "close", ">", "value", ""))
    draft.left.offset = 0
    draft.right.offset = 0
    draft.timeframe = "1h"
    draft.open = false
    draft.picking = null
    return Unit
}

fun openCondEditor(draft: CondDraft): Any {
    draft.open = true
    return Unit
}

fun onLineClick(pick: (Int) -> Unit, index: Int): Any {
    pick(index)
    return Unit
}
