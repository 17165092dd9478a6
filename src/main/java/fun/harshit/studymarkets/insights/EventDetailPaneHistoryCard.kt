package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable

@Composable
internal fun EventDetailPaneHistoryCard(detail: EventDetail, wide: Boolean) {
  // Only the history list and the event's unit reach the card.
  HistoryCard(detail.history, detail.event.unit, wide)
}
