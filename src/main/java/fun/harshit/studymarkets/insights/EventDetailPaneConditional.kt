/*
 * Passes the conditional and the wide flag unchanged to ConditionalCard.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable

@Composable
internal fun EventDetailPaneConditional(conditional: Conditional, wide: Boolean) {
  ConditionalCard(conditional, wide)
}
