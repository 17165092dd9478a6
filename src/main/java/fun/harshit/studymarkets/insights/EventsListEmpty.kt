/*
 * Shows the empty state for the events list. The title names either today or the next 7 days,
 * depending on week.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import app.ui.EmptyState
import app.ui.KitIcons

@Composable
internal fun EventsListEmpty(week: Boolean) {
  EmptyState(
    title = if (week) "No events in the next 7 days" else "No events today",
    message = "Releases the server tracks will show here, with reminders one hour and five minutes before.",
    icon = KitIcons.calendar,
  )
}
