/*
 * Unpacks a Scenario into the separate title, scenario, evidence, invalidation and confidence
 * arguments that ScenarioCard takes.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.BriefPageScenario(scenario: Scenario) {
    ScenarioCard(
        title = scenario.title,
        scenario = scenario.scenario,
        evidence = scenario.evidence,
        invalidation = scenario.invalidation,
        confidence = scenario.confidence,
    )
}
