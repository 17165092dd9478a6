/*
 * Shows a prompt until an event is picked, then the detail pane. The pane gets the detail result,
 * the current time, retry, and the picked event's entry, found by id in the loaded list.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LongState
import androidx.compose.runtime.State
import app.ui.EmptyState
import app.ui.KitIcons

// Detail pane for the shown event, or a prompt while no event is picked.
@Composable internal fun EventDetailSlot(shownId: String?, eventList: CachedResult<EventList>, retry: () -> Unit, wide: Boolean, detail: State<CachedResult<EventDetail>>, nowMs: LongState) {
  if (shownId == null) {
    EmptyState("Pick an event", message = "Its past releases and market reactions show here.", icon = KitIcons.calendar)
  } else {
    val body = detail.value
    val eventsList: List<EventItem>? = eventList.value?.events
    // Null while the list has no value or no entry has this id; the pane still gets the id and
    // detail body.
    val event: EventItem? = eventsList?.firstOrNull { it.id == shownId }
    EventDetailPane(shownId, body, event, nowMs.longValue, retry, wide = wide)
  }
}
