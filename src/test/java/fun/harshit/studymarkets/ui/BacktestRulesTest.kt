/*
 * Checks the Backtest tab's helpers and two of its composables under Robolectric. readOperand and
 * readRule turn text into Operand and Rule values, or throw a message that is matched by
 * substring, and ruleProblem reports a bad operator. YearTable is rendered from JSON rows built
 * here and its screen text is read back. MonthCalendar is drawn to a bitmap whose pixel colours
 * are sampled. The helpers result and rows build the BtResult and the row lists that both
 * composable tests feed in.
 */
package `fun`.harshit.studymarkets.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import `fun`.harshit.studymarkets.UiDriver
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules the Backtest tab rests on: reading rules, the year table's winners and the month calendar's cells. */
@RunWith(RobolectricTestRunner::class)
class BacktestRulesTest {
    /**
     * Gives the message of whatever readOperand throws, or an empty string when it reads the text,
     * so a substring check fails instead of crashing when nothing is thrown.
     */
    private fun problem(text: String) = runCatching { readOperand(text) }.exceptionOrNull()?.message.orEmpty()

    @Test
    fun operandsAreReadOrSayWhatIsWrong() {
        // The name is lowercased, parameters become doubles, the part after a dot is the output
        // and the bracketed number is the offset; rsi written alone gets the parameter 14, and a
        // bare number becomes the number operand.
        assertEquals(Operand("bb", listOf(20.0, 2.0), "upper", 0), readOperand("bb(20, 2).upper"))
        assertEquals(Operand("close", emptyList(), null, 1), readOperand("Close[1]"))
        assertEquals(Operand("rsi", listOf(14.0), null, 0), readOperand("rsi"))
        assertEquals(Operand("number", listOf(-1.5), null, 0), readOperand("-1.5"))
        // Each bad text is paired with a fragment of the expected message, and a failure shows the
        // text next to what was actually thrown.
        mapOf(
            "" to "write an operand", "foo(3)" to "no indicator \"foo\"", "sma(20,3)" to "sma takes period",
            "macd(12,26,9)" to "needs one of .line, .signal, .hist", "sma(20).upper" to "no output lines",
            "rsi(0)" to "not a number above 0", "close(2)" to "close takes no parameters", "close >" to "can't read",
        ).forEach { (text, message) -> assertTrue("$text: ${problem(text)}", message in problem(text)) }
    }

    @Test
    fun aRuleIsReadFromOneLine() {
        // Surrounding spaces are ignored, the first field comes out empty for a rule read from one
        // line, and a multi-word operator such as crosses above is kept whole.
        assertEquals(Rule("", "rsi(14)", "crosses above", "30"), readRule("rsi(14) crosses above 30"))
        assertEquals(Rule("", "close", ">=", "highest(20)[1]"), readRule(" close >= highest(20)[1] "))
        // Operand errors are prefixed with Left: or Right:, naming the side whose operand failed.
        mapOf("close sma(50)" to "No operator", "close >" to "Right: write an operand", "x < 3" to "Left: no indicator")
            .forEach { (line, message) -> assertTrue(line, message in runCatching { readRule(line) }.exceptionOrNull()?.message.orEmpty()) }
        // ruleProblem returns its message instead of throwing.
        assertEquals("Pick an operator", ruleProblem(Rule("", "close", "=", "3")))
    }

    /**
     * Builds a BtResult for the given strategy names with empty per-strategy data, so only the
     * names and the parsed comparison JSON reach the composables.
     */
    private fun result(names: List<String>, comparison: String) = BtResult(
        "BTCUSD", "1d", names, names.map { JsonObject(emptyMap()) }, names.map { emptyList() }, names.map { emptyList() },
        emptyList(), emptyList(), Json.parseToJsonElement(comparison).jsonObject,
    )

    /**
     * Parses a JSON array of objects; text that is not an array throws a ClassCastException.
     */
    private fun rows(json: String) = Json.parseToJsonElement(json).let { e -> (e as kotlinx.serialization.json.JsonArray).map { it.jsonObject } }

    @Test
    fun theYearTableShowsEachYearAndTheBestOfEach() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // There are three winners for two years, and the expected heading pairs only the first two
        // with the years.
        val r = result(listOf("Trend", "Dip"), """{"byYear":{"years":["2025","2026"],"winner":["Trend","Holding","Dip"]}}""")
        val trend = rows("""[{"year":"2025","returnPct":12.4,"holdPct":3},{"year":"2026","returnPct":-3.6,"holdPct":20}]""")
        val dip = rows("""[{"year":"2026","returnPct":"x","holdPct":20.2}]""")
        activity.setContent { AppTheme { Column { YearTable(listOf("2025", "2026"), r, listOf(trend, dip), app.ui.appTheme().type.body) } } }
        val ui = UiDriver(activity)
        assertTrue(ui.has("Best each year: 2025 Trend  2026 Holding"))
        // Trend's 2025 and 2026, Dip's missing 2025 and unreadable 2026; holding from Dip's rows.
        val lines = ui.screen()
        // Returns are rounded to whole percents with a sign, so 12.4 shows as +12% and -3.6 as
        // -4%. Each year's four cells read year, Trend, Dip, holding in screen order.
        assertEquals(listOf("2025", "+12%", "–", "–"), lines.subList(lines.indexOf("2025"), lines.indexOf("2025") + 4))
        // Dip's holdPct of 20.2 rounds to +20%.
        assertEquals(listOf("2026", "-4%", "–", "+20%"), lines.subList(lines.indexOf("2026"), lines.indexOf("2026") + 4))
    }

    /**
     * NATIVE graphics mode makes Robolectric really draw, so the bitmap holds pixels worth
     * sampling.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun theMonthCalendarColoursEachMonthByItsReturn() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Months are keyed as yyyyMM, two in 2026 and one in December 2025, so the calendar needs
        // a row for each year.
        val months = rows("""[{"month":"202601","returnPct":6},{"month":"202602","returnPct":-6},{"month":"202512","returnPct":1}]""")
        // A fixed 344 dp width on white makes the cell positions computable and the faint-cell
        // check meaningful.
        activity.setContent { AppTheme(dark = false) { Column(Modifier.width(344.dp).background(Color.White)) { MonthCalendar(result(listOf("Trend"), "{}"), months) } } }
        val ui = UiDriver(activity)
        assertTrue(ui.has("Month by month: Trend"))
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val density = activity.resources.displayMetrics.density
        // Every sample uses the vertical centre of the 2026 row, found by its year label.
        val row = ui.find("’26")!!.boundsInRoot
        // Assumes a 32 dp label column followed by twelve equal month cells, so each cell is (344
        // - 32) / 12 = 26 dp wide, in pixels here.
        val cell = (344 - 32) * density / 12
        // Samples the centre of a month's cell: for March x is 32 + 2.5 × 26 = 97 dp, in pixels.
        fun at(month: Int) = bmp.getPixel((32 * density + cell * (month - 0.5f)).toInt(), row.center.y.toInt())
        // This and green pull the 8-bit channels out of an ARGB int.
        fun red(c: Int) = (c shr 16) and 0xff
        fun green(c: Int) = (c shr 8) and 0xff
        // January at +6% must be clearly green and February at -6% clearly red. March 2026 has no
        // row, so its cell must be near grey and light.
        assertTrue("a month that made money is green", green(at(1)) > red(at(1)) + 40)
        assertTrue("a month that lost is red", red(at(2)) > green(at(2)) + 40)
        assertTrue("a month with no row is a faint cell", kotlin.math.abs(red(at(3)) - green(at(3))) < 16 && red(at(3)) > 180)
        assertTrue(ui.has("’25"))
    }
}
