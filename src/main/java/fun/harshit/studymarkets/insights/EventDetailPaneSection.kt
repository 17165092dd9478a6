/*
 * Lays out the usual-outcome section of an event detail. It shows a label, then either the event's
 * playbook lines or a fallback note when there is none, then a disclaimer.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.Spacing
import app.ui.appTheme

@Composable
internal fun EventDetailPaneSection(detail: EventDetail) {
  Text("Usually what happens", color = appTheme().ink, style = appTheme().type.label)
  Column(
    modifier = Modifier.padding(top = Spacing.md),
  ) {
    // PlaybookLines is only reached when the playbook is not null, so a missing playbook shows the
    // caption instead.
    if (detail.event.playbook == null) {
      Text(
        "No textbook note for this event.",
        color = appTheme().inkMuted,
        style = appTheme().type.caption,
      )
    } else {
      PlaybookLines(detail.event.playbook)
    }
  }
  // The disclaimer shows in both branches, set Spacing.md below the column above it.
  Text(
    "A textbook expectation, not a prediction. It depends on what the market had already priced in.",
    modifier = Modifier.padding(top = Spacing.md),
    color = appTheme().inkMuted,
    style = appTheme().type.body,
  )
}
