/*
 * Draws a heat-map calendar of monthly returns for the first strategy name in r. Rows from months
 * are grouped by year, and each year becomes a row of twelve cells under a J–D header. Each cell
 * takes its colour from pctColor, and its opacity grows with the size of that month's return.
 * Months with no data get a faint neutral fill.
 */
package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import java.util.TreeMap
import kotlin.math.abs
import app.ui.HintText
import app.ui.SectionTitle
import app.ui.Sizes
import app.ui.Spacing
import app.ui.appTheme
import app.ui.pctColor

@Composable
internal fun ColumnScope.MonthCalendar(r: BtResult, months: List<JsonObject>) {
    SectionTitle("Month by month: ${r.names[0]}")

    // rows grouped by year; "month" holds YYYYMM
    val byYear = TreeMap(months.groupBy { (it.str("month")?.toIntOrNull() ?: 0) / 100 })

    Row(Modifier.padding(top = Spacing.lg)) {
        // This blank cell has the same width as the year labels, so each month letter sits over
        // its column.
        Text("", Modifier.width(Sizes.yearLabel))
        "JFMAMJJASOND".forEach {
            Text(it.toString(), Modifier.weight(1f), color = appTheme().inkMuted, style = appTheme().type.label)
        }
    }
    // one row per year
    byYear.forEach { (year, rows) ->
        Row(
            Modifier.padding(vertical = Spacing.xs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows only the last two digits of the year, so 2024 appears as ’24.
            Text("’${year.toString().takeLast(2)}", Modifier.width(Sizes.yearLabel),
                color = appTheme().inkMuted, style = appTheme().type.label)
            (1..12).forEach { month ->
                val v = rows.find { (it.str("month")?.toIntOrNull() ?: 0) % 100 == month }
                    ?.str("returnPct")?.toDoubleOrNull()
                // v comes from the first row whose YYYYMM modulo 100 equals this month. It is null
                // when no row matches or when that row's returnPct doesn't parse.
                Box(
                    Modifier.weight(1f).height(16.dp).padding(horizontal = 1.dp)
                ) {
                    Canvas(Modifier.fillMaxSize()) {
                        val color: Color
                        val alpha: Float
                        if (v != null) {
                            color = pctColor(v * 2)
                            // Opacity is 0.25 plus |v|/30, with the added part capped at 0.75. A
                            // -6 month gets 0.45, and any move of 22.5 or more reaches full
                            // opacity of 1.0.
                            alpha = 0.25f + (abs(v).toFloat() / 30f).coerceAtMost(0.75f)
                        } else {
                            // Months without data get an almost transparent ink fill, so the shape
                            // of the grid stays visible.
                            color = appTheme().ink
                            alpha = 0.07f
                        }
                        drawRect(color.copy(alpha = alpha))
                    }
                }
            }
        }
    }
    HintText("Green months made money, red lost. Darker means bigger.",
        Modifier.padding(top = Spacing.lg))
}
