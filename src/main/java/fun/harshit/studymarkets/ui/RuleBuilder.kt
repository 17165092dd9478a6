package `fun`.harshit.studymarkets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.SheetController
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** One condition of a rule set: [left] [op] [right], such as `close > sma(50)`. */
@Serializable
data class Rule(val name: String, val left: String, val op: String, val right: String)

/** A strategy written as rules: enter when every [entry] rule holds, leave when any [exit] rule does. */
@Serializable
data class RuleSet(val name: String, val entry: List<Rule>, val exit: List<Rule>)

/** The rule builder as the restart content of ScreenContent (kind 1). */
@Composable
fun ruleBuilderContent(
    name: String,
    preset: RuleSet,
    onClose: () -> Unit,
    onRun: (String, RuleSet, JsonObject) -> Any?,
    onApply: (String, RuleSet, JsonObject) -> Any?,
    flags: Int,
): Any = TODO("#9")

/** Rule builder: the rule set's name. */
fun setName(state: MutableState<String>, text: String): Any = TODO("#9")

/** Rule builder: the rule's name. */
fun onRuleNameChange(state: MutableState<String>, text: String): Any = TODO("#9")

/** Rule builder: the operator. */
fun setOperator(state: MutableState<String>, op: String): Any = TODO("#9")

/** Rule builder: the left operand. */
fun setLeftValue(state: MutableState<String>, text: String): Any = TODO("#9")

/** Rule builder: the right operand. */
fun setRightValue(state: MutableState<String>, text: String): Any = TODO("#9")

/** What is wrong with an operand text, or null when it reads. */
fun onRuleTextChange(text: String): Any? = TODO("#9")

/** Adds the rule in the form to the entry or exit list ([side]), or replaces the selected one. */
fun handleRule(
    side: String, entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, setName: MutableState<String>,
    ruleName: MutableState<String>, left: MutableState<String>, op: MutableState<String>, right: MutableState<String>,
    selected: MutableState<Pair<Int, Int>?>, message: MutableState<String?>,
): Any = TODO("#9")

/** Run: hands the rule set to [onRun]. */
fun onPrimaryAction(
    onRun: (String, RuleSet, JsonObject) -> Any?, setName: MutableState<String>,
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>,
    ruleName: MutableState<String>, left: MutableState<String>, op: MutableState<String>, right: MutableState<String>,
    selected: MutableState<Pair<Int, Int>?>, message: MutableState<String?>,
): Any = TODO("#9")

/** Use in the backtest: hands the rule set to [onApply]. */
fun onSecondaryAction(
    onApply: (String, RuleSet, JsonObject) -> Any?, setName: MutableState<String>,
    entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>,
    ruleName: MutableState<String>, left: MutableState<String>, op: MutableState<String>, right: MutableState<String>,
    selected: MutableState<Pair<Int, Int>?>, message: MutableState<String?>,
): Any = TODO("#9")

/** Removes rule #[index] of [list]. */
fun handleRuleAt(list: SnapshotStateList<Rule>, index: Int, rule: Rule): Any = TODO("#9")

/** Points the operand picker at the left (0) or right (1) operand. */
fun onRuleAction(side: Int, pickFor: MutableState<Int>): Any = TODO("#9")

/** Puts [rule] in place of rule #[index] and closes the picker sheet. */
fun replaceRule(rule: Rule, list: SnapshotStateList<Rule>, index: Int, sheet: SheetController): Any = TODO("#9")

/** Selects rule #[index] of group [group] (0 entry, 1 exit). */
fun selectItem(group: Int, index: Int, selected: MutableState<Pair<Int, Int>?>): Any = TODO("#9")

/** Clears the selection of rule #[index] of group [group]. */
fun removeItem(group: Int, index: Int, selected: MutableState<Pair<Int, Int>?>): Any = TODO("#9")

/** Operand picker: price (0), indicator (1) or number (2). */
fun selectKind(kind: Int?, state: MutableState<Int>): Any = TODO("#9")

/** Operand picker: the typed name or number. */
fun setIndicator(state: MutableState<String>, text: String): Any = TODO("#9")

/** Operand picker: the indicator's period. */
fun setPeriod(state: MutableState<String>, text: String): Any = TODO("#9")

/** Operand picker: how many bars back. */
fun setOffset(state: MutableIntState, text: String): Any = TODO("#9")

/** Operand picker: one more parameter of the indicator. */
fun setParam(state: MutableState<List<Pair<String, String>>>, key: String, value: String): Any = TODO("#9")

/** Operand picker: the indicator's output line #[index]. */
fun selectOutput(index: Int, state: MutableIntState): Any = TODO("#9")

/** Operand picker: opens the indicator menu. */
fun openIndicatorMenu(open: MutableState<Boolean>): Any = TODO("#9")

/** Operand picker: closes the indicator menu. */
fun dismiss(open: MutableState<Boolean>): Any = TODO("#9")

/** Operand picker: picks an indicator or a price from the menu. */
fun selectIndicator(state: MutableState<String>, name: String): Any = TODO("#9")

/** Operand picker: hands the built operand to [onPick]. */
fun onPickerAction(text: MutableState<String>, onPick: (String) -> Unit): Any = TODO("#9")

/** Operand picker: hands a ready operand (label, text, note) to [onPick]. */
fun onOperandClick(onPick: (String) -> Unit, operand: Triple<String, String, String>): Any = TODO("#9")
