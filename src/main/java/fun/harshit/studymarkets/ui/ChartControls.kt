package `fun`.harshit.studymarkets.ui

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/** The looks the chart draws the candles in; [key] is what the store keeps. */
enum class ChartPick(val key: String, val title: String) {
    CANDLES("candles", "Candles"),
    BARS("bars", "Bars"),
    LINE("line", "Line");

    companion object {
        /** The look stored under [key]; candles for an unknown or missing key. */
        @JvmStatic
        fun forKey(key: String?): ChartPick = entries.firstOrNull { it.key == key } ?: CANDLES
    }
}

/** A toggle's tap: a haptic tick on [view], then [onChange]. */
@JvmName("onToggle")
fun onChartToggle(checked: Boolean, view: View, onChange: () -> Unit): Any = TODO("#7")

/** A toggle's semantics: its [label], on or off. */
fun styleLabel(label: String, enabled: Boolean, receiver: SemanticsPropertyReceiver): Any = TODO("#7")

/** A colour swatch's semantics: the colour it picks. */
@JvmName("onColorPick")
fun onSwatchColorPick(color: String, receiver: SemanticsPropertyReceiver): Any = TODO("#7")

/** The symbol picker's search text. */
@JvmName("onQueryChange")
fun onSymbolQueryChange(query: MutableState<String>, text: String): Any = TODO("#7")

/**
 * A chip: [label], [selected] or not, [onClick]; [description] (if not blank) is what it says to
 * accessibility. [changed] and [defaults] are the Compose flags its restart lambda carries.
 */
@Composable
fun chip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier, description: String, changed: Int, defaults: Int): Any = TODO("#7")
