/*
 * Draws the Past releases heading, followed by a muted caption whose release count is read from
 * the size of detail.history.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.ui.SectionTitle
import app.ui.appTheme

@Composable
internal fun EventDetailPaneHistory(detail: EventDetail) {
  SectionTitle("Past releases")
  // An empty history gives the text "Last 0 releases."
  Text(
    "Last ${detail.history.size} releases. Reactions are the move over the day of the release.",
    color = appTheme().inkMuted,
    style = appTheme().type.body,
  )
}
