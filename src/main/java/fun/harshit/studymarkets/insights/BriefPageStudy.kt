/*
 * Renders the given study with StudyCard, passing it unchanged.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.BriefPageStudy(study: Study) {
    StudyCard(study)
}
