/*
 * Renders the brief header inside a MaxContentWidth container.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.ui.MaxContentWidth

@Composable
internal fun ColumnScope.BriefPageHeaderSlot(overview: Overview) {
    MaxContentWidth {
        BriefPageHeader(overview = overview)
    }
}
