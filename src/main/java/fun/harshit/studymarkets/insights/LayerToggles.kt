/*
 * Lazy-list item that draws one centred row of four toggle chips, one for each indicator layer:
 * three EMA lines and the bands. Each chip reads its own MutableState to show on or off. Its click
 * callback is an InsightsNoArgSupplier built from that same state and cast to a no-argument
 * function, so the chip's look and its action are bound to one state object.
 */
package `fun`.harshit.studymarkets.insights

import app.ui.ToggleChip
import app.ui.appTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** The overlay switches for the chart's indicator layers. */
@Suppress("UNCHECKED_CAST")
internal class LayerToggles(
    private val ema20: MutableState<Boolean>,
    private val ema50: MutableState<Boolean>,
    private val ema200: MutableState<Boolean>,
    private val bands: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Because each chip gets Modifier.weight(1f), the four chips split the row width evenly.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The EMA chips take their colours from the theme's accents list at positions 0, 1 and
            // 2. If the list is shorter, for example with two accents, getOrNull gives null and
            // EMA200 falls back to the primary colour.
            ToggleChip(
                "EMA20",
                appTheme().accents.getOrNull(0)
                    ?: appTheme().primary,
                ema20.value, InsightsNoArgSupplier(6, ema20) as () -> Unit, Modifier.weight(1f)
            )
            ToggleChip(
                "EMA50",
                appTheme().accents.getOrNull(1)
                    ?: appTheme().primary,
                ema50.value, InsightsNoArgSupplier(7, ema50) as () -> Unit, Modifier.weight(1f)
            )
            ToggleChip(
                "EMA200",
                appTheme().accents.getOrNull(2)
                    ?: appTheme().primary,
                ema200.value, InsightsNoArgSupplier(8, ema200) as () -> Unit, Modifier.weight(1f)
            )
            // Bands uses the single accent colour, not an entry from the accents list, so it is
            // not affected by how long that list is.
            ToggleChip(
                "Bands",
                appTheme().accent,
                bands.value, InsightsNoArgSupplier(9, bands) as () -> Unit, Modifier.weight(1f)
            )
        }
    }
}
