package `fun`.harshit.studymarkets.ui

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import app.ui.AppCard
import app.ui.AppTextField
import app.ui.Corners
import app.ui.HintText
import app.ui.SheetController
import app.ui.Spacing
import app.ui.appTheme
import `fun`.harshit.studymarkets.data.MarketSymbol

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

/** A toggle's tap: a haptic tick on [view] (a firmer one when it turns [checked] off), then [onChange]. */
fun onChartToggle(checked: Boolean, view: View, onChange: () -> Unit): Any {
    view.performHapticFeedback(if (checked) HapticFeedbackConstants.CONTEXT_CLICK else HapticFeedbackConstants.CLOCK_TICK)
    onChange()
    return Unit
}

/** A toggle's semantics: selected and "[label] on" when [enabled], else "[label] off". */
fun styleLabel(label: String, enabled: Boolean, receiver: SemanticsPropertyReceiver): Any {
    receiver.selected = enabled
    receiver.stateDescription = if (enabled) "$label on" else "$label off"
    return Unit
}

/** A colour swatch's semantics: the colour it picks. */
fun swatchSemantics(color: String, receiver: SemanticsPropertyReceiver): Any {
    receiver.contentDescription = "Colour $color"
    return Unit
}

/** The symbol picker's search text. */
fun onSymbolQueryChange(query: MutableState<String>, text: String): Any {
    query.value = text
    return Unit
}

/**
 * A chip: [label], [selected] or not, [onClick]; [description] (if not blank) is what it says to
 * accessibility. [changed] and [defaults] are the Compose flags its restart lambda carries.
 */
@Composable
fun chip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier, description: String, changed: Int, defaults: Int): Any {
    val look = appTheme()
    Box(
        modifier
            .heightIn(min = 32.dp)
            .selectable(selected, onClick = onClick, role = Role.Tab)
            .background(if (selected) look.selectedSurface else look.surface, Corners.pill)
            .border(1.dp, if (selected) look.primary else look.border, Corners.pill)
            .padding(horizontal = Spacing.md, vertical = Spacing.xs)
            .semantics { if (description.isNotBlank()) contentDescription = description },
        contentAlignment = Alignment.Center,
    ) { Text(label, color = if (selected) look.primary else look.ink, style = look.type.label) }
    return Unit
}

/** [chip] with no description, from Kotlin. */
@Composable
fun Chip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    chip(label, selected, onClick, modifier, "", 0, 0)
}

/** Whether [symbol] is in [group] (any when blank) and its id or name holds [query] (already upper-cased). */
fun symbolMatches(symbol: MarketSymbol, query: String, group: String): Boolean =
    (group.isBlank() || symbol.group == group) && (symbol.id.contains(query) || symbol.name.uppercase().contains(query))

/**
 * The symbol picker: a search over [symbols] with [query], group chips ([filter], changed through
 * [onFilter]) and the matching symbols; a pick goes to [onPick] and closes the [sheet].
 */
@OptIn(ExperimentalLayoutApi::class)
@Suppress("UNCHECKED_CAST")
@Composable
fun SymbolPickerSheet(sheet: SheetController, symbols: List<MarketSymbol>, query: MutableState<String>, filter: String, onFilter: (String) -> Unit, onPick: (String) -> Unit) {
    val normal = UiRouteFn(6) as (String) -> String
    AppCard {
        AppTextField(query.value, StringSwitchUnary(8, query) as (String) -> Unit, Modifier.fillMaxWidth().semantics { contentDescription = "Search symbols" }, "Search symbols")
        FlowRow(Modifier.padding(vertical = Spacing.sm), horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
            symbols.map { it.group }.distinct().forEach { g -> Chip(g, g == filter, { onFilter(g) }) }
        }
        val shown = symbols.filter { symbolMatches(it, normal(query.value), filter) }
        if (shown.isEmpty()) HintText("No symbol matches")
        Column {
            shown.forEach { s ->
                Row(
                    Modifier.fillMaxWidth().clickable { onPick(s.id); sheet.close() }.padding(vertical = Spacing.sm),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                ) {
                    Text(s.id, color = appTheme().ink, style = appTheme().type.label)
                    Text(s.name, color = appTheme().inkMuted, style = appTheme().type.small)
                }
            }
        }
        Chip("Close", false, sheet::close, Modifier.padding(top = Spacing.xs))
    }
}
