package `fun`.harshit.studymarkets.insights

import H1.palette
import L.Composer
import L.MutableState
import X.Modifier
import X.b_2
import androidx.compose.foundation.layout.fillMaxWidth
import s.Row
import s.l_2
import t.c_2

/** The overlay switches for the chart's indicator layers. */
internal class LayerToggles(
    private val ema20: MutableState<Boolean>,
    private val ema50: MutableState<Boolean>,
    private val ema200: MutableState<Boolean>,
    private val bands: MutableState<Boolean>,
) : (c_2, Composer, Int) -> Unit {
    override fun invoke(scope: c_2, composer: Composer, changed: Int) {
        // Each chip has weight 1f, so the four split the row's width equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = l_2.e,
            verticalAlignment = b_2.k,
        ) {
            // EMA colours come from series slots 0, 1 and 2. A palette with fewer series falls
            // back, so with two series EMA200 takes the fallback colour.
            ToggleChip(
                "EMA20",
                palette().series.getOrNull(0)
                    ?: palette().seriesFallback,
                ema20.value, { ema20.value = !ema20.value }, Modifier.weight(1f)
            )
            ToggleChip(
                "EMA50",
                palette().series.getOrNull(1)
                    ?: palette().seriesFallback,
                ema50.value, { ema50.value = !ema50.value }, Modifier.weight(1f)
            )
            ToggleChip(
                "EMA200",
                palette().series.getOrNull(2)
                    ?: palette().seriesFallback,
                ema200.value, { ema200.value = !ema200.value }, Modifier.weight(1f)
            )
            // Bands use their own palette colour, not a series slot.
            ToggleChip(
                "Bands",
                palette().bandsColor,
                bands.value, { bands.value = !bands.value }, Modifier.weight(1f)
            )
        }
    }
}
