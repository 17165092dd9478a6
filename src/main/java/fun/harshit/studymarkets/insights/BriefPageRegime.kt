/*
 * Shows the regime card for the given regime.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.BriefPageRegime(regime: Regime) {
    RegimeCard(regime = regime)
}
