/*
 * Shows the brief's headline, using "Today's brief" when the headline is null, and then a date
 * caption only when the overview has a date.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.Spacing
import app.ui.appTheme

@Composable
internal fun ColumnScope.BriefPageHeader(overview: Overview) {
    Text(
        text = overview.headline ?: "Today's brief",
        style = appTheme().type.headline,
        color = appTheme().ink,
    )
    overview.date?.let { day ->
        Text(
            text = Fmt.dayLabel(day) ?: day,
            style = appTheme().type.caption,
            color = appTheme().inkMuted,
            modifier = Modifier.padding(top = Spacing.xs),
        )
    }
}
