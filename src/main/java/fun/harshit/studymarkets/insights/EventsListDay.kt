/*
 * Titles a day group, using the raw string when Fmt.dayLabel returns null.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import app.ui.SectionTitle

@Composable
internal fun EventsListDay(day: String) {
  SectionTitle(Fmt.dayLabel(day) ?: day)
}
