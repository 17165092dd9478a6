/*
 * Draws one scenario as a lazy list item by passing its title, scenario text, evidence,
 * invalidation and confidence to ScenarioCard as separate arguments in that order.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ScenarioContent(
    private val scenario: Scenario,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ScenarioCard(
            scenario.title,
            scenario.scenario,
            scenario.evidence,
            scenario.invalidation,
            scenario.confidence,
        )
    }
}
