/*
 * Shows the insights footer with the overview's meta, or with null when there is no overview.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.BriefPageFooter(overview: Overview?) {
    InsightsFooter(meta = overview?.meta)
}
