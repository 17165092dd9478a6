/*
 * Keeps the technical screen's section headers and a no-op ChartData renderer as reassignable
 * properties of one object that callers share. Header lambdas extend ColumnScope and stack inside
 * a Column. scenariosTitle and trackRecordTitle put a muted caption under their title.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.ui.SectionTitle
import app.ui.appTheme

// Shared composable lambdas for the insights technical screen.
internal object ComposableSingletonsInsightsTechnicalKt {
    /**
     * Draws nothing for the given ChartData.
     */
    var emptyChartData: @Composable (ChartData) -> Unit = { it: ChartData ->  }

    var scenariosTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("Scenarios")
        // Same caption wording and style as the brief screen's opportunity and risk headers, kept
        // as a separate copy.
        androidx.compose.material3.Text(
            text = "Scenarios, not orders. Each one says what would prove it wrong.",
            style = appTheme().type.caption,
            color = appTheme().inkMuted
        )
    }

    var agentSawTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("What the agent saw")
    }

    var trackRecordTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("Track record")
        androidx.compose.material3.Text(
            text = "How often this kind of setup worked on stored history. Past results do not guarantee future ones.",
            style = appTheme().type.caption,
            color = appTheme().inkMuted
        )
    }

    var studiesTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("Studies")
    }
}
