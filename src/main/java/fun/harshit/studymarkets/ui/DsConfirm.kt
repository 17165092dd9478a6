package `fun`.harshit.studymarkets.ui

import androidx.compose.runtime.MutableState

fun setConfirmValue(state: MutableState<Any?>, value: Any?): Any = TODO("#10")
fun confirm(payload: Any?, result: MutableState<Any?>, typed: MutableState<String>): Any = TODO("#10")
fun onConfirm(target: MutableState<Any?>, typed: MutableState<String>): Any = TODO("#10")
