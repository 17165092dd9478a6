/*
 * Draws a live market-reaction strip: a title row ending in a hairline, then one equal-width
 * column for each live reaction. Each column shows its label, then a single percentage move when
 * one is present, then up to four ordered reactions. Each figure is coloured through Tones.change
 * of its value. Every column is merged into one accessibility node with a spoken summary.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import app.ui.Hairline
import app.ui.Spacing
import app.ui.appTheme

@Suppress("UNCHECKED_CAST")
internal class LiveStripLambda(private val live: List<LiveReaction>) {
    @Composable
    operator fun invoke() {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Market reaction so far",
                Modifier.weight(1f),
                color = appTheme().ink,
                style = appTheme().type.title
            )
            Hairline()
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = Spacing.sm),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm)
        ) {
            // Each reaction gets an equal share of the width through weight 1. An empty list
            // leaves this row with no children.
            for (reaction in live) {
                // Read out the single move when there is one, otherwise the listed reactions.
                Column(
                    Modifier
                        .weight(1f)
                        .semantics(mergeDescendants = true) {
                            // The spoken summary uses the single move alone when there is one.
                            // Otherwise it lists every ordered reaction, not just the four drawn,
                            // joined with commas.
                            val summary = reaction.single?.let { Fmt.pct(it) }
                                    ?: Fmt.orderedReactions(reaction.values).joinToString(", ", transform = InsightsMappingRouter(1) as (Pair<String, Double>) -> CharSequence)
                            contentDescription = "${reaction.label}: $summary"
                        },
                    verticalArrangement = Arrangement.spacedBy(Spacing.xs)
                ) {
                    val label = reaction.label
                    val single = reaction.single

                    Text(label, color = appTheme().inkMuted, style = appTheme().type.label)
                    // A null single move skips the large figure, so the column holds only the
                    // label and the reaction lines.
                    if (single != null) {
                        Text(
                            Fmt.pct(single),
                            color = toneColor(Tones.change(single)),
                            maxLines = 1,
                            style = appTheme().type.figure.merge(tab)
                        )
                    }
                    // Only the first four ordered reactions are drawn, each on one unwrapped line
                    // that is ellipsized when too long. With six reactions, two are hidden from
                    // view but are still read out by the summary above.
                    for ((name, value) in Fmt.orderedReactions(reaction.values).take(4))
                        Text(
                            "${Fmt.reactionLabel(name)} ${Fmt.reactionText(name, value)}",
                            color = toneColor(Tones.change(value)),
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            style = appTheme().type.caption.merge(tab)
                        )
                }
            }
        }
    }
}
