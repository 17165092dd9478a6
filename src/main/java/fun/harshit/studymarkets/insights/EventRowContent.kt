/*
 * Draws one event row as a column. The top line holds the importance mark, country tag, title and
 * an optional time label. Below it come the figure row, then a line with consensus text on the
 * left and reminders on the right, and then the expanded content while expanded is true. Semantics
 * merge the column's children into one accessibility node described by desc, with the state
 * Expanded or Collapsed.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.ui.Spacing
import app.ui.appTheme

@Suppress("UNCHECKED_CAST")
@Composable
internal fun EventRowContent(
  item: EventItem,
  desc: String,
  nowMs: Long,
  expanded: Boolean,
  onOpen: () -> Unit,
) {
  Column(
    Modifier
      .semantics(mergeDescendants = true) {
        contentDescription = desc
        stateDescription = if (expanded) "Expanded" else "Collapsed"
      },
    verticalArrangement = Arrangement.spacedBy(Spacing.md),
  ) {
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      ImportanceMark(item.importance)
      CountryTag(item.country)
      // Weight 1f gives the title the leftover width. A long title wraps to two lines and then
      // ellipsizes instead of pushing the time label off the row.
      Text(
        item.title,
        modifier = Modifier.weight(1f),
        color = appTheme().ink,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = appTheme().type.title.copy(fontWeight = FontWeight.SemiBold),
      )
      item.timeLabel?.let {
        Text(
          it,
          color = appTheme().ink,
          softWrap = false,
          maxLines = 1,
          style = appTheme().type.title.merge(tab),
        )
      }
    }
    FigureRow(item, nowMs)
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
      verticalAlignment = Alignment.Top,
    ) {
      // Consensus is shown when no raw forecast exists or the forecast is derived
      val showConsensus =
        item.forecast?.raw == null ||
          item.forecastDerived
      // When showConsensus is false, or consensusLine returns null, the text is empty. It still
      // keeps its weighted width, so the reminders stay at the end.
      Text(
        (if (showConsensus)
          Fmt.consensusLine(
            item.forecast,
            item.previous,
            item.unit,
            item.forecastDerived,
          )
        else null) ?: "",
        modifier = Modifier.weight(1f),
        color = appTheme().inkMuted,
        style = appTheme().type.body,
      )
      Text(
        Events.remindersText(item.reminders),
        color = appTheme().inkMuted,
        textAlign = TextAlign.End,
        style = appTheme().type.body,
      )
    }
    // This content is only composed while expanded is true.
    if (expanded) (EventItemFunction(item, 0, 0, onOpen) as @Composable () -> Unit)()
  }
}
