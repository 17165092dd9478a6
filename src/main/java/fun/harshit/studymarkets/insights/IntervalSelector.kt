/*
 * Lazy-list item that shows the interval list as segment tabs with the current interval selected,
 * and sends tab picks through InsightsHistoryCallback with onInterval and the list.
 */
package `fun`.harshit.studymarkets.insights

import app.ui.SegmentTabs
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** The interval chips. */
@Suppress("UNCHECKED_CAST")
internal class IntervalSelector(
    private val intervals: List<String>,
    private val interval: String,
    private val onInterval: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // An interval not in the list makes indexOf return -1, so the first tab is chosen: for
        // example, "1w" against ["1d","4h"] selects 0.
        val selected = intervals.indexOf(interval).takeIf { it >= 0 } ?: 0
        SegmentTabs(
            labels = intervals,
            selected = selected,
            onSelect = InsightsHistoryCallback(2, onInterval, intervals) as (Int) -> Unit,
        )
    }
}
