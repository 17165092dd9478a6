/*
 * Keeps the brief screen's section headers and a no-op Overview renderer as properties of one
 * object, so callers share these lambdas. Header lambdas extend ColumnScope, so they run only
 * inside a Column, which stacks their pieces top to bottom. Because each property is a var,
 * reassigning one changes what every later caller draws.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.ui.SectionTitle
import app.ui.appTheme

// Shared composable lambdas for the insights brief screen.
internal object ComposableSingletonsInsightsBriefKt {
    /**
     * Takes an Overview and emits nothing.
     */
    var emptyOverview: @Composable (Overview) -> Unit = { it: Overview ->  }

    var marketsTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("Markets")
    }

    var opportunitiesTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("Biggest opportunities")
        androidx.compose.material3.Text(
            text = "Scenarios, not orders. Each one says what would prove it wrong.",
            style = appTheme().type.caption,
            color = appTheme().inkMuted
        )
    }

    /**
     * Uses the same caption text and style as opportunitiesTitle in a separate copy, so edit both
     * together.
     */
    var risksTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("Biggest risks")
        androidx.compose.material3.Text(
            text = "Scenarios, not orders. Each one says what would prove it wrong.",
            style = appTheme().type.caption,
            color = appTheme().inkMuted
        )
    }

    var studiesTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("Studies")
    }
}
