package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.AppButton
import app.ui.AppCard
import app.ui.AppTextField
import app.ui.HintText
import app.ui.SectionTitle
import app.ui.Spacing
import app.ui.ThemeVariant
import `fun`.harshit.studymarkets.data.Paper

/**
 * The typed confirmation, in place on the screen: [message], then [content], then a field where
 * [phrase] must be typed ([onTyped] takes each change of [typed]) before [action] calls [onConfirm];
 * Cancel calls [onDismiss]; [error] is what the last try met. The handlers are Java function objects.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun DsConfirm(
    title: String,
    message: String,
    phrase: String,
    action: String,
    typed: MutableState<String>,
    onTyped: Any,
    onConfirm: Any,
    onDismiss: Any,
    error: String?,
    content: @Composable ColumnScope.() -> Unit,
) {
    AppCard {
        SectionTitle(title, Modifier.padding(bottom = Spacing.sm))
        HintText(message)
        content()
        AppTextField(typed.value, onTyped as (String) -> Unit, Modifier.fillMaxWidth().padding(top = Spacing.sm), placeholder = "Type $phrase")
        error?.let { HintText(it, Modifier.padding(top = Spacing.xs)) }
        Row(Modifier.padding(top = Spacing.sm), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            AppButton(action, onConfirm as () -> Unit, enabled = Paper.confirms(typed.value, phrase))
            AppButton("Cancel", onDismiss as () -> Unit, variant = ThemeVariant.Ghost)
        }
    }
}

/** Sets a confirmation's value (what was confirmed, or null once it is handled). */
fun setConfirmValue(state: MutableState<Any?>, value: Any?): Any {
    state.value = value
    return Unit
}

/** A confirmation went through: [result] takes what it confirmed and the typed text is cleared. */
fun confirm(payload: Any?, result: MutableState<Any?>, typed: MutableState<String>): Any {
    result.value = payload
    typed.value = ""
    return Unit
}

/** Done with a confirmation: [target] (the open dialog) shuts and the typed text is cleared. */
fun closeConfirm(target: MutableState<Any?>, typed: MutableState<String>): Any {
    target.value = null
    typed.value = ""
    return Unit
}
