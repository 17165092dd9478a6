/*
 * Shares a no-op Month renderer and the month screen's Studies header as reassignable properties
 * of one object. The header runs only within a Column.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.ui.SectionTitle

// Shared composable lambdas for the insights month screen.
internal object ComposableSingletonsInsightsMonthKt {
    var emptyMonth: @Composable (Month) -> Unit = { it: Month ->  }

    var studiesTitle: @Composable ColumnScope.() -> Unit = @Composable {
        SectionTitle("Studies")
    }
}
