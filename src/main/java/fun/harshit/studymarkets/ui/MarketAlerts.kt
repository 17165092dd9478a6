package `fun`.harshit.studymarkets.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement

/** The condition of an alert while it is edited: left operand, operator, right operand or value, timeframe. */
class CondDraft

fun onDismiss(close: () -> Unit, a: MutableState<String>, b: MutableState<String>): Any = TODO("#8")

fun onAddAction(alerts: SnapshotStateList<JsonElement>, state: MutableState<String>, value: Double): Any = TODO("#8")

fun onAlertsFirstFieldChange(state: MutableState<String>, value: String): Any = TODO("#8")

fun onAlertsSecondFieldChange(state: MutableState<String>, value: String): Any = TODO("#8")

fun onAlertsThirdFieldChange(state: MutableState<String>, value: String): Any = TODO("#8")

fun onToggleChange(state: MutableState<Boolean>, value: Boolean): Any = TODO("#8")

fun removeAlert(alerts: SnapshotStateList<JsonElement>, index: Int): Any = TODO("#8")

fun onAddAlertAction(alerts: SnapshotStateList<JsonElement>, state: MutableState<String>, value: Double): Any = TODO("#8")

fun setEnabled(scope: CoroutineScope, alert: JsonElement, tick: MutableIntState, on: Boolean): Any = TODO("#8")

fun submitAlert(scope: CoroutineScope, alert: JsonElement, tick: MutableIntState): Any = TODO("#8")

fun dismiss(close: () -> Unit): Any = TODO("#8")

/** [indicator] is a data.SrvInd (issue 7's type). */
fun chooseIndicator(pick: (String, List<String>) -> Unit, indicator: Any, state: MutableState<String>): Any = TODO("#8")

fun onIndChooserQueryChange(state: MutableState<String>, value: String): Any = TODO("#8")

fun contentTransform(scope: AnimatedContentTransitionScope<*>): ContentTransform = TODO("#8")

fun onValueAction(draft: CondDraft, label: String, value: Double): Any = TODO("#8")

fun onLeftSourceChange(draft: CondDraft, value: String): Any = TODO("#8")

fun onLeftPeriodChange(draft: CondDraft, value: Int): Any = TODO("#8")

fun onLeftFieldChange(draft: CondDraft, value: String): Any = TODO("#8")

fun onLeftOffsetChange(draft: CondDraft, value: Int): Any = TODO("#8")

fun onOperatorChange(draft: CondDraft, value: String): Any = TODO("#8")

fun onRightSourceChange(draft: CondDraft, value: String): Any = TODO("#8")

fun onRightFieldChange(draft: CondDraft, value: String): Any = TODO("#8")

fun onRightPeriodChange(draft: CondDraft, value: Int): Any = TODO("#8")

fun onRightValueChange(draft: CondDraft, value: String): Any = TODO("#8")

fun onRightOffsetChange(draft: CondDraft, value: Int): Any = TODO("#8")

fun onTimeframeChange(draft: CondDraft, value: String): Any = TODO("#8")

fun onLeftIndicatorPick(draft: CondDraft, name: String, params: List<String>): Any = TODO("#8")

fun onLeftParamsPick(draft: CondDraft, name: String, params: List<String>): Any = TODO("#8")

fun onRightIndicatorPick(draft: CondDraft, name: String, params: List<String>): Any = TODO("#8")

fun onRightParamsPick(draft: CondDraft, name: String, params: List<String>): Any = TODO("#8")

fun onLeftOptionClick(draft: CondDraft, label: String): Any = TODO("#8")

fun onRightOptionClick(draft: CondDraft, label: String): Any = TODO("#8")

fun onConfirm(draft: CondDraft): Any = TODO("#8")

fun onDraftClick(draft: CondDraft, items: List<String>): Any = TODO("#8")

fun onCondEditorDismiss(draft: CondDraft): Any = TODO("#8")

fun onOpen(draft: CondDraft): Any = TODO("#8")

fun onLineClick(pick: (Int) -> Unit, index: Int): Any = TODO("#8")
