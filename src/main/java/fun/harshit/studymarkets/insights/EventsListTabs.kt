/*
 * Shows the Today and Next 7 days tabs, selecting index 1 when week is true and 0 otherwise.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import app.ui.SegmentTabs

@Suppress("UNCHECKED_CAST")
@Composable
internal fun EventsListTabs(week: Boolean, onWeek: (Boolean) -> Unit) {
  SegmentTabs(listOf("Today", "Next 7 days"), if (week) 1 else 0, InsightsRepoLookup(onWeek, 0) as (Int) -> Unit)
}
