/*
 * Passes the event detail unchanged to BeatMissCard to draw it.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable

@Composable
internal fun EventDetailPaneBeatMiss(detail: EventDetail) {
  BeatMissCard(detail)
}
