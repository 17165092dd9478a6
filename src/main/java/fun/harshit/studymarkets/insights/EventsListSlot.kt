package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LongState
import androidx.compose.runtime.MutableState

// Event list with its week toggle; picking an event sets the shown id.
@Composable internal fun EventsListSlot(eventList: CachedResult<EventList>, week: MutableState<Boolean>, shownId: String?, eventId: MutableState<String?>, retry: () -> Unit, nowMs: LongState) {
  val onToggleWeek: (Boolean) -> Unit = { weekView -> week.value = weekView }
  // Reading week.value here makes the slot recompose when the toggle flips.
  val withinWeek = week.value
  // A null id clears the shown event.
  val onSelect: (String?) -> Unit = { id -> eventId.value = id }
  // nowMs is read here, so each change to it recomposes this slot.
  EventsListPane(eventList, withinWeek, onToggleWeek, nowMs.longValue, shownId, onSelect, retry)
}
