/*
 * Wraps the event's history, unit and wide flag in a TradeContent and hands it to ShowLambda.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import app.ui.TradeContent
import `fun`.harshit.studymarkets.ui.ShowLambda

@Composable
internal fun EventDetailPaneHistoryCard(detail: EventDetail, wide: Boolean) {
  ShowLambda(TradeContent(detail.history, detail.event.unit, wide, 0))
}
