/*
 * Draws EventDetailPaneSection inside an AppCard container.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import app.ui.AppCard

@Composable
internal fun EventDetailPaneSectionContent(detail: EventDetail) {
  AppCard { EventDetailPaneSection(detail) }
}
