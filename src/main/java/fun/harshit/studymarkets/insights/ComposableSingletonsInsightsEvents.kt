/*
 * Holds the events screen's headers, an empty-history hint and no-op renderers for an EventList
 * and an EventDetail as shared, reassignable object properties. The ColumnScope lambdas can only
 * be called inside a Column.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.ui.HintText
import app.ui.SectionTitle

// Shared composable lambdas for the insights events screen.
internal object ComposableSingletonsInsightsEventsKt {
    var emptyEventList: @Composable (EventList) -> Unit = { it: EventList ->  }

    var emptyEventDetail: @Composable (EventDetail) -> Unit = { it: EventDetail ->  }

    var alreadyMovingTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("When the market was already moving")
    }

    var indiaTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("What happened in India")
    }

    var noPastReleases: @Composable ColumnScope.() -> Unit = @Composable {
        // Hint text for an event that has no stored past releases.
        HintText("No past releases are stored for this event yet.")
    }
}
