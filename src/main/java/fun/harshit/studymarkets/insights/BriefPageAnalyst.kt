/*
 * Places the analyst question box on the brief page, passing the analyst UI state through
 * unchanged.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.BriefPageAnalyst(analyst: AnalystUi) {
    AnalystBox(ui = analyst)
}
