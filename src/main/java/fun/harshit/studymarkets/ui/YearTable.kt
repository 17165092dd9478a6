/*
 * Renders a table of calendar-year returns, with one column per strategy name plus a holding
 * column and one row per entry in allYears. Each strategy cell looks up its year by exact string
 * match in that strategy's list within years. Because of this, the value columns line up with the
 * header only when years is in the same order as r.names. Missing or unparseable values show a
 * dash. When r.comparison has a byYear object, a line naming each year's winner follows the table.
 */
package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.ui.HintText
import app.ui.SectionTitle
import app.ui.Spacing
import app.ui.appTheme
import app.ui.pctColor
import app.ui.tabularFigures

@Composable
internal fun ColumnScope.YearTable(
    allYears: List<String>,
    r: BtResult,
    years: List<List<JsonObject>>,
    mono: TextStyle
) {
    SectionTitle("Year by year")
    HintText("What each strategy returned in each calendar year, against simply holding.")
    // header
    Row(Modifier.fillMaxWidth().padding(top = Spacing.lg)) {
        Text("Year", Modifier.weight(0.8f), color = appTheme().inkMuted, style = appTheme().type.label)
        // Accent colours cycle by index, so any names beyond the palette size reuse colours from
        // the start.
        r.names.forEachIndexed { i, name ->
            Text(name, Modifier.weight(1f), color = appTheme().accents[i % appTheme().accents.size], style = appTheme().type.label)
        }
        Text("Holding", Modifier.weight(1f), color = appTheme().inkMuted, style = appTheme().type.label)
    }
    allYears.forEach { year ->
        Row(
            Modifier.fillMaxWidth().padding(vertical = Spacing.xs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(year, Modifier.weight(0.8f), style = appTheme().type.body.merge(tabularFigures()))
            years.forEach { stratYears ->
                val row = stratYears.find { it.str("year") == year }
                val v = row?.str("returnPct")?.toDoubleOrNull()
                // The format shows an explicit sign and no decimals, so 12.4 becomes "+12%" and
                // -3.6 becomes "-4%". A null value prints "–".
                Text(v?.let { "%+.0f%%".format(it) } ?: "–", Modifier.weight(1f),
                    color = pctColor(v), style = mono)
            }
            // holding column comes from the last strategy's rows
            val hold = years.lastOrNull()?.find { it.str("year") == year }
                ?.str("holdPct")?.toDoubleOrNull()
            // If years is empty, or the last list has no row for this year, the cell falls back to
            // the dash.
            Text(hold?.let { "%+.0f%%".format(it) } ?: "–", Modifier.weight(1f),
                color = appTheme().inkMuted, style = mono)
        }
    }
    // winner-per-year strip, if a comparison exists
    (r.comparison?.get("byYear") as? JsonObject)?.let { by ->
        val winners = (by["winner"] as? JsonArray)?.map { (it as JsonPrimitive).content }.orEmpty()
        // winner and years are parallel arrays, matched to each other only by position.
        val yearsAxis = ((by["years"] as? JsonArray)).orEmpty().map { (it as JsonPrimitive).content }
        // If there are no winners, the strip is left out even when years are present.
        if (winners.isNotEmpty()) {
            // zip pairs entries by index and stops at the shorter array, so any extra years or
            // winners are dropped.
            val strip = yearsAxis.zip(winners)
                .joinToString("  ") { (y, w) -> "$y $w" }
            // For example, years [2022, 2023] with winners [A, B] give "Best each year: 2022 A
            // 2023 B".
            HintText("Best each year: $strip", Modifier.padding(top = Spacing.lg))
        }
    }
}
