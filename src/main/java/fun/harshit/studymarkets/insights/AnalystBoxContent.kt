/*
 * Renders the analyst question box: a single-line text field bound to caller-owned query state, an
 * Ask button, a disclaimer caption, an optional warning notice and, when questions are queued, a
 * row with a count and a Retry button. Typing goes through onTextChanged into the shared state.
 * Ask goes through onAskSubmitted, which sends the trimmed text to ui.onAsk and then clears that
 * same state.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppButton
import app.ui.AppTextField
import app.ui.Spacing
import app.ui.ThemeVariant
import app.ui.appTheme

@Composable
internal fun ColumnScope.AnalystBoxContent(ui: AnalystUi, query: MutableState<String>) {
    // Reading through the delegate reads query.value, so this composable recomposes whenever the
    // text changes.
    val q by query

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppTextField(
            value = q,
            onValueChange = remember(query) {
                { input: String -> onTextChanged(query, input) }
            },
            modifier = Modifier.weight(1f),
            placeholder = "Why is gold falling?",
            singleLine = true,
            autoFocus = false,
        )
        AppButton(
            text = "Ask",
            onClick = remember(query, ui) {
                { onAskSubmitted(ui, query) }
            },
            enabled = q.isNotBlank() && !ui.busy,
        )
    }

    Text(
        text = "The analyst runs its own studies on stored data. Answers are scenarios and " +
            "evidence, not orders.",
        style = appTheme().type.caption,
        color = appTheme().inkMuted,
        modifier = Modifier.padding(top = Spacing.xs),
    )
    ui.notice?.let { note ->
        Text(
            text = note,
            style = appTheme().type.caption,
            color = appTheme().warn,
            modifier = Modifier.padding(top = Spacing.xs),
        )
    }
    if (ui.pending.isNotEmpty()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = Spacing.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The plural follows the count: 1 gives "1 question", 3 gives "3 questions".
            Text(
                text = "${ui.pending.size} question${if (ui.pending.size == 1) "" else "s"} " +
                    "waiting to be sent when you are online",
                style = appTheme().type.caption,
                color = appTheme().warn,
                modifier = Modifier.weight(1f),
            )
            AppButton(
                text = "Retry",
                onClick = ui.onRetryPending,
                variant = ThemeVariant.Tonal,
            )
        }
    }
}

// Input is capped at 300 characters.
private fun onTextChanged(query: MutableState<String>, input: String) {
    // The cap applies before the state is written, so a pasted 450-character string keeps only its
    // first 300.
    query.value = input.take(300)
}

private fun onAskSubmitted(ui: AnalystUi, query: MutableState<String>) {
    // A query such as "  why?  " is sent as "why?". Blank text sends nothing and leaves the field
    // as it is; the field is cleared only after onAsk has been called.
    val text = query.value.trim()
    if (text.isNotEmpty()) {
        ui.onAsk(text)
        query.value = ""
    }
}
