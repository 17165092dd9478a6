@file:Suppress("UNCHECKED_CAST")

package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppButton
import app.ui.AppCard
import app.ui.HintText
import app.ui.SectionTitle
import app.ui.SegmentTabs
import app.ui.SheetController
import app.ui.Spacing
import app.ui.ThemeVariant
import app.ui.appTheme
import `fun`.harshit.studymarkets.MarketsStore
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** One condition of a rule set: [left] [op] [right], such as `close > sma(50)`; [name] may be blank. */
@Serializable
data class Rule(val name: String, val left: String, val op: String, val right: String)

/** A strategy written as rules: enter when every [entry] rule holds, leave when any [exit] rule does. */
@Serializable
data class RuleSet(val name: String, val entry: List<Rule>, val exit: List<Rule>)

/** The rules JSON the server runs. */
fun RuleSet.toJson(): JsonObject = MarketsStore.json.encodeToJsonElement(RuleSet.serializer(), this).jsonObject

/** The operators a rule can use; "crosses" compares this bar with the one before. */
val OPS = listOf(">", "<", ">=", "<=", "crosses above", "crosses below")

/** The price fields an operand can name. */
val PRICES = listOf("close", "open", "high", "low", "volume")

/**
 * The indicators an operand can name: their parameters with defaults (the period first) and their
 * output lines, one of which the operand must pick.
 */
val INDICATORS: Map<String, Pair<List<Pair<String, String>>, List<String>>> = linkedMapOf(
    "sma" to (listOf("period" to "20") to emptyList()),
    "ema" to (listOf("period" to "20") to emptyList()),
    "rsi" to (listOf("period" to "14") to emptyList()),
    "roc" to (listOf("period" to "10") to emptyList()),
    "atr" to (listOf("period" to "14") to emptyList()),
    "highest" to (listOf("period" to "20") to emptyList()),
    "lowest" to (listOf("period" to "20") to emptyList()),
    "bb" to (listOf("period" to "20", "k" to "2") to listOf("upper", "mid", "lower")),
    "macd" to (listOf("fast" to "12", "slow" to "26", "signal" to "9") to listOf("line", "signal", "hist")),
)

/** An operand: a price field, a number ([name] "number", its value in [params]) or an indicator; [offset] bars back. */
data class Operand(val name: String, val params: List<Double>, val output: String?, val offset: Int)

private val OPERAND = Regex("""([a-z]+)(?:\(([^)]*)\))?(?:\.([a-z]+))?(?:\[(\d+)])?""")

/** Reads an operand such as `close`, `30`, `sma(50)`, `bb(20,2).upper` or `close[1]`; throws with what is wrong. */
fun readOperand(text: String): Operand {
    val t = text.trim().lowercase()
    require(t.isNotEmpty()) { "write an operand, such as close, 30 or sma(50)" }
    t.toDoubleOrNull()?.let { return Operand("number", listOf(it), null, 0) }
    val m = requireNotNull(OPERAND.matchEntire(t)) { "can't read \"$text\"" }
    val (name, args, out, back) = m.destructured
    val offset = back.toIntOrNull() ?: 0
    if (name in PRICES) {
        require('(' !in t && out.isEmpty()) { "$name takes no parameters" }
        return Operand(name, emptyList(), null, offset)
    }
    val (params, outputs) = requireNotNull(INDICATORS[name]) { "no indicator \"$name\"" }
    val values = if ('(' !in t) params.map { it.second.toDouble() } else args.split(',').map {
        requireNotNull(it.trim().toDoubleOrNull()?.takeIf { v -> v > 0 }) { "$name: \"${it.trim()}\" is not a number above 0" }
    }
    require(values.size == params.size) { "$name takes ${params.joinToString(", ") { it.first }}" }
    require(out in outputs || out.isEmpty() && outputs.isEmpty()) {
        if (outputs.isEmpty()) "$name has no output lines" else "$name needs one of .${outputs.joinToString(", .")}"
    }
    return Operand(name, values, out.ifEmpty { null }, offset)
}

/** What is wrong with [rule], or null when it reads. */
fun ruleProblem(rule: Rule): String? =
    runCatching { readOperand(rule.left) }.exceptionOrNull()?.let { "Left: ${it.message}" }
        ?: "Pick an operator".takeIf { rule.op !in OPS }
        ?: runCatching { readOperand(rule.right) }.exceptionOrNull()?.let { "Right: ${it.message}" }

/** Reads a rule written on one line, such as `close > sma(50)`; throws with what is wrong. */
fun readRule(line: String): Rule {
    val t = line.trim()
    require(t.isNotEmpty()) { "Write a rule, such as close > sma(50)" }
    val op = requireNotNull(OPS.sortedByDescending { it.length }.firstOrNull { it in t }) { "No operator in \"$t\"" }
    val rule = Rule("", t.substringBefore(op).trim(), op, t.substringAfter(op).trim())
    ruleProblem(rule)?.let { throw IllegalArgumentException(it) }
    return rule
}

/** How a rule reads: its name, then its condition. */
fun ruleText(rule: Rule): String = listOf(rule.name, "${rule.left} ${rule.op} ${rule.right}").filter { it.isNotBlank() }.joinToString(": ")

/** Ready operands for the picker: label, text and what it is. */
private val QUICK = listOf(
    Triple("Close", "close", "price"), Triple("Close a bar ago", "close[1]", "price"), Triple("SMA 50", "sma(50)", "trend"),
    Triple("EMA 20", "ema(20)", "trend"), Triple("RSI 14", "rsi(14)", "momentum"), Triple("30", "30", "number"), Triple("70", "70", "number"),
)

/** The rule builder as the restart content of ScreenContent (kind 1). */
@Composable
fun ruleBuilderContent(
    name: String,
    preset: RuleSet,
    onClose: () -> Unit,
    onRun: (String, RuleSet, JsonObject) -> Any?,
    onApply: (String, RuleSet, JsonObject) -> Any?,
    flags: Int,
): Any {
    RuleBuilder(name, preset, onClose, onRun, onApply)
    return Unit
}

/**
 * Builds a rule set: its name and its entry and exit rules, each written or picked operand by
 * operand; a tapped rule is selected into the form, where Add replaces it. Run hands the set to
 * [onRun], "Use in backtest" to [onApply], both as (name, rule set, rules JSON).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RuleBuilder(
    title: String,
    preset: RuleSet,
    onClose: () -> Unit,
    onRun: (String, RuleSet, JsonObject) -> Any?,
    onApply: (String, RuleSet, JsonObject) -> Any?,
) {
    val setName = remember { mutableStateOf(preset.name) }
    val entry = remember { preset.entry.toMutableStateList() }
    val exit = remember { preset.exit.toMutableStateList() }
    val ruleName = remember { mutableStateOf("") }
    val left = remember { mutableStateOf("") }
    val op = remember { mutableStateOf(">") }
    val right = remember { mutableStateOf("") }
    val selected = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    val pickFor = remember { mutableStateOf(0) }
    val sheet = remember { SheetController() }
    val lists = listOf(entry, exit)
    LaunchedEffect(selected.value) {
        selected.value?.let { (g, i) -> lists[g].getOrNull(i) }?.let {
            ruleName.value = it.name; left.value = it.left; op.value = it.op; right.value = it.right
        }
    }
    AppCard {
        SectionTitle(title, trailing = { AppButton("Close", onClose, variant = ThemeVariant.Ghost) })
        BtField("Rule set name", setName.value, StringRouter(26, setName) as (String) -> Unit)
        listOf("Enter when all of these hold", "Exit when any of these holds").forEachIndexed { g, heading ->
            HintText(heading)
            lists[g].forEachIndexed { i, rule ->
                val on = selected.value == (g to i)
                Row(
                    Modifier.fillMaxWidth().selectable(on, onClick = RuleCallable(g, i, selected, if (on) 1 else 0) as () -> Unit),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(ruleText(rule), Modifier.weight(1f), color = if (on) appTheme().accent else appTheme().ink)
                    AppButton("Remove", IndexedLambda(lists[g], i, 1, rule) as () -> Unit, variant = ThemeVariant.Ghost)
                }
            }
            if (lists[g].isEmpty()) HintText("None yet")
        }
        SectionTitle(if (selected.value == null) "New rule" else "Edit the selected rule")
        BtField("Rule name", ruleName.value, ActionFunction(0, ruleName) as (String) -> Unit)
        BtField("Left operand", left.value, StringRouter(28, left) as (String) -> Unit, left.value.takeIf { it.isNotBlank() }?.let { UiRouteFn(10).invoke(it) as String? })
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            val setOp = StringRouter(27, op) as (String) -> Unit
            OPS.forEach { AppButton(it, { setOp(it) }, variant = if (op.value == it) ThemeVariant.Tonal else ThemeVariant.Ghost) }
        }
        BtField("Right operand", right.value, StringRouter(29, right) as (String) -> Unit, right.value.takeIf { it.isNotBlank() }?.let { UiRouteFn(10).invoke(it) as String? })
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            listOf("Pick left", "Pick right").forEachIndexed { side, label ->
                AppButton(label, { (LinePickerThunk(side, pickFor) as () -> Unit)(); sheet.open() }, variant = ThemeVariant.Tonal)
            }
        }
        if (sheet.isOpen) OperandPicker(onClose = sheet::close) { text ->
            val field = if (pickFor.value == 0) left else right
            field.value = text
            val sel = selected.value
            val rule = sel?.let { (g, i) -> lists[g].getOrNull(i) }
            if (sel != null && rule != null) {
                val changed = if (pickFor.value == 0) rule.copy(left = text) else rule.copy(right = text)
                (PlotCallable(changed, lists[sel.first], sel.second, sheet) as () -> Unit)()
            } else sheet.close()
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            listOf("entry", "exit").forEach { side ->
                AppButton("Add to $side", RuleLambda(side, entry, exit, setName, ruleName, left, op, right, selected, message) as () -> Unit, variant = ThemeVariant.Tonal)
            }
        }
        message.value?.let { Text(it, color = appTheme().down, style = appTheme().type.small) }
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            AppButton("Run", RuleLambda(onRun, setName, entry, exit, ruleName, left, op, right, selected, message, 0) as () -> Unit)
            AppButton("Use in backtest", RuleLambda(onApply, setName, entry, exit, ruleName, left, op, right, selected, message, 1) as () -> Unit, variant = ThemeVariant.Tonal)
        }
    }
}

/**
 * Picks an operand: a ready one, or a price field, an indicator with its parameters and output
 * line, or a number; prices and indicators may be taken some bars back.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun OperandPicker(onClose: () -> Unit, onPick: (String) -> Unit) {
    val kind = remember { mutableStateOf(0) }
    val name = remember { mutableStateOf("close") }
    val period = remember { mutableStateOf("") }
    val extras = remember { mutableStateOf(listOf<Pair<String, String>>()) }
    val offset = remember { mutableIntStateOf(0) }
    val output = remember { mutableIntStateOf(0) }
    val menu = remember { mutableStateOf(false) }
    val text = remember { mutableStateOf("") }
    // Each kind starts from its first choice, each indicator from its defaults.
    LaunchedEffect(kind.value) { name.value = listOf("close", "sma", "")[kind.value] }
    LaunchedEffect(name.value) {
        INDICATORS[name.value]?.let { (params, _) -> period.value = params[0].second; extras.value = params.drop(1); output.intValue = 0 }
    }
    val outputs = INDICATORS[name.value]?.second.orEmpty()
    SideEffect {
        val base = if (kind.value == 1) {
            "${name.value}(${(listOf(period.value) + extras.value.map { it.second }).joinToString(",")})" +
                (outputs.getOrNull(output.intValue)?.let { ".$it" } ?: "")
        } else name.value.trim()
        text.value = if (offset.intValue > 0 && kind.value != 2) "$base[${offset.intValue}]" else base
    }
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        SectionTitle("Pick an operand", trailing = { AppButton("Cancel", onClose, variant = ThemeVariant.Ghost) })
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            QUICK.forEach { AppButton(it.first, DispatchThunk(9, onPick, it) as () -> Unit, variant = ThemeVariant.Tonal) }
        }
        SegmentTabs(listOf("Price", "Indicator", "Number"), kind.value, StringRouter(23, kind) as (Int) -> Unit)
        val pick = { label: String -> LabelledActionRouter(name, 8, label) as () -> Unit }
        when (kind.value) {
            0 -> FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                PRICES.forEach { AppButton(it, pick(it), variant = if (name.value == it) ThemeVariant.Tonal else ThemeVariant.Ghost) }
            }
            1 -> {
                AppButton("Indicator: ${name.value}", OwnerActionRouter(26, menu) as () -> Unit, variant = ThemeVariant.Tonal)
                if (menu.value) FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                    INDICATORS.keys.forEach { k -> AppButton(k, { pick(k)(); (OwnerActionRouter(27, menu) as () -> Unit)() }, variant = ThemeVariant.Ghost) }
                }
                BtField("Period", period.value, StringRouter(25, period) as (String) -> Unit)
                extras.value.forEach { (key, value) -> BtField(key, value, LabelledStringRouter(extras, 2, key) as (String) -> Unit) }
                if (outputs.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                    outputs.forEachIndexed { i, o ->
                        AppButton(o, LazyRouter(i, output, 1) as () -> Unit, variant = if (output.intValue == i) ThemeVariant.Tonal else ThemeVariant.Ghost)
                    }
                }
            }
            else -> BtField("Number", name.value, StringRouter(24, name) as (String) -> Unit)
        }
        if (kind.value != 2) BtField("Bars back", offset.intValue.toString(), ScopedStringRouter(1, offset) as (String) -> Unit)
        HintText("Operand: ${text.value}" + (UiRouteFn(10).invoke(text.value)?.let { " ($it)" } ?: ""))
        AppButton("Use", DispatchThunk(8, text, onPick) as () -> Unit)
    }
}

/** Rule builder: the rule set's name. */
fun setName(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Rule builder: the rule's name. */
fun onRuleNameChange(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Rule builder: the operator. */
fun setOperator(state: MutableState<String>, op: String): Any {
    state.value = op
    return Unit
}

/** Rule builder: the left operand. */
fun setLeftValue(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Rule builder: the right operand. */
fun setRightValue(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** What is wrong with an operand text, or null when it reads. */
fun operandProblem(text: String): Any? = runCatching { readOperand(text) }.exceptionOrNull()?.message

/** Adds the rule in the form to the entry or exit list ([side]), or replaces the selected one of that list. */
fun handleRule(
    side: String, entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, setName: MutableState<String>,
    ruleName: MutableState<String>, left: MutableState<String>, op: MutableState<String>, right: MutableState<String>,
    selected: MutableState<Pair<Int, Int>?>, message: MutableState<String?>,
): Any {
    val rule = Rule(ruleName.value.trim(), left.value.trim(), op.value, right.value.trim())
    message.value = ruleProblem(rule)
    if (message.value != null) return Unit
    val group = if (side == "exit") 1 else 0
    val list = if (group == 1) exit else entry
    val sel = selected.value
    if (sel != null && sel.first == group && sel.second in list.indices) list[sel.second] = rule else list += rule
    ruleName.value = ""
    left.value = ""
    right.value = ""
    selected.value = null
    return Unit
}

/** Checks the rule set and hands it on as (name, rule set, rules JSON), or says what is wrong. */
private fun handOn(
    to: (String, RuleSet, JsonObject) -> Any?, setName: MutableState<String>,
    entry: List<Rule>, exit: List<Rule>, message: MutableState<String?>,
) {
    val name = setName.value.trim()
    message.value = when {
        name.isEmpty() -> "Give the rule set a name"
        entry.isEmpty() -> "Add at least one entry rule"
        else -> (entry + exit).firstNotNullOfOrNull { r -> ruleProblem(r)?.let { "${ruleText(r)}: $it" } }
    }
    if (message.value == null) RuleSet(name, entry.toList(), exit.toList()).let { to(name, it, it.toJson()) }
}

/** Run: hands the rule set to [onRun]. */
fun runRules(
    onRun: (String, RuleSet, JsonObject) -> Any?, setName: MutableState<String>,
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>,
    ruleName: MutableState<String>, left: MutableState<String>, op: MutableState<String>, right: MutableState<String>,
    selected: MutableState<Pair<Int, Int>?>, message: MutableState<String?>,
): Any {
    handOn(onRun, setName, entry, exit, message)
    return Unit
}

/** Use in the backtest: hands the rule set to [onApply]. */
fun useRulesInBacktest(
    onApply: (String, RuleSet, JsonObject) -> Any?, setName: MutableState<String>,
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>,
    ruleName: MutableState<String>, left: MutableState<String>, op: MutableState<String>, right: MutableState<String>,
    selected: MutableState<Pair<Int, Int>?>, message: MutableState<String?>,
): Any {
    handOn(onApply, setName, entry, exit, message)
    return Unit
}

/** Removes rule #[index] of [list] if it is still [rule]. */
fun handleRuleAt(list: SnapshotStateList<Rule>, index: Int, rule: Rule): Any {
    if (list.getOrNull(index) == rule) list.removeAt(index)
    return Unit
}

/** Points the operand picker at the left (0) or right (1) operand. */
fun pickOperandFor(side: Int, pickFor: MutableState<Int>): Any {
    pickFor.value = side
    return Unit
}

/** Puts [rule] in place of rule #[index] and closes the picker sheet. */
fun replaceRule(rule: Rule, list: SnapshotStateList<Rule>, index: Int, sheet: SheetController): Any {
    if (index in list.indices) list[index] = rule
    sheet.close()
    return Unit
}

/** Selects rule #[index] of group [group] (0 entry, 1 exit). */
fun selectItem(group: Int, index: Int, selected: MutableState<Pair<Int, Int>?>): Any {
    selected.value = group to index
    return Unit
}

/** Drops the selection of rule #[index] of group [group]. */
fun deselectItem(group: Int, index: Int, selected: MutableState<Pair<Int, Int>?>): Any {
    if (selected.value == group to index) selected.value = null
    return Unit
}

/** Operand picker: price (0), indicator (1) or number (2). */
fun selectKind(kind: Int?, state: MutableState<Int>): Any {
    state.value = kind ?: 0
    return Unit
}

/** Operand picker: the typed number. */
fun setNumber(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Operand picker: the indicator's period. */
fun setPeriod(state: MutableState<String>, text: String): Any {
    state.value = text
    return Unit
}

/** Operand picker: how many bars back. */
fun setOffset(state: MutableIntState, text: String): Any {
    state.intValue = text.trim().toIntOrNull()?.coerceAtLeast(0) ?: 0
    return Unit
}

/** Operand picker: another parameter of the indicator. */
fun setParam(state: MutableState<List<Pair<String, String>>>, key: String, value: String): Any {
    state.value = state.value.map { if (it.first == key) key to value else it }
    return Unit
}

/** Operand picker: the indicator's output line #[index]. */
fun selectOutput(index: Int, state: MutableIntState): Any {
    state.intValue = index
    return Unit
}

/** Operand picker: opens the indicator menu. */
fun openIndicatorMenu(open: MutableState<Boolean>): Any {
    open.value = true
    return Unit
}

/** Operand picker: closes the indicator menu. */
fun dismiss(open: MutableState<Boolean>): Any {
    open.value = false
    return Unit
}

/** Operand picker: picks a price field or an indicator. */
fun selectIndicator(state: MutableState<String>, name: String): Any {
    state.value = name
    return Unit
}

/** Operand picker: hands the built operand to [onPick]. */
fun onPickerAction(text: MutableState<String>, onPick: (String) -> Unit): Any {
    if (text.value.isNotBlank()) onPick(text.value)
    return Unit
}

/** Operand picker: hands a ready operand (label, text, what it is) to [onPick]. */
fun onOperandClick(onPick: (String) -> Unit, operand: Triple<String, String, String>): Any {
    onPick(operand.second)
    return Unit
}
