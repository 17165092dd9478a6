/*
 * Checks the plot engine's rules and a few UI helpers under Robolectric: format detection, CSV and
 * log parsing, JSON field paths, template filling, panel shaping, source loading with its error
 * log, axis ticks and domains, number formatting, treemap tiles, the web panel's settings and the
 * zoom window. Most tests share the small table in csv, whose rows are not in date order and whose
 * quoted names hold a comma and doubled quotes. The missing-source test writes a file into the
 * plot folder through PlotStore and reads the engine's log. The window test changes Compose float
 * states directly, so no screen is built.
 */
package `fun`.harshit.studymarkets

import androidx.compose.runtime.mutableFloatStateOf
import `fun`.harshit.studymarkets.data.PDash
import `fun`.harshit.studymarkets.data.PDs
import `fun`.harshit.studymarkets.data.PPanel
import `fun`.harshit.studymarkets.data.PlotEngine
import `fun`.harshit.studymarkets.data.PlotStore
import `fun`.harshit.studymarkets.ui.zoomWindow
import `fun`.harshit.studymarkets.ui.resetWindow
import `fun`.harshit.studymarkets.ui.compact
import `fun`.harshit.studymarkets.ui.domain
import `fun`.harshit.studymarkets.ui.niceTicks
import `fun`.harshit.studymarkets.ui.newWebView
import `fun`.harshit.studymarkets.ui.place
import `fun`.harshit.studymarkets.ui.setRange
import `fun`.harshit.studymarkets.ui.treemap
import org.json.JSONObject
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules the Plot tab rests on: formats, fields, templates, shaping, axes and scales. */
@RunWith(RobolectricTestRunner::class)
class PlotEngineTest {
    /**
     * Three data rows: days 2025-01-02, 01-01 and 01-03, with v 3, 5, 4 and c x, y, x; the name
     * column of the first two rows is quoted.
     */
    private val csv = PlotEngine.parseCsv("day,name,v,c\n2025-01-02,\"a, b\",3,x\n2025-01-01,\"say \"\"hi\"\"\",5,y\n2025-01-03,c,4,x\n")

    @Test
    fun formatsAreDetected() {
        // The name a.txt gives no hint, so these cases turn on content: a bracket after leading
        // spaces is json, and so is one object spread over several lines.
        assertEquals("json", PlotEngine.detect("a.txt", "  [{\"a\":1}]"))
        assertEquals("json", PlotEngine.detect("a.txt", "{\n \"rows\": []\n}"))
        // Two one-line objects, one per line, are expected as ndjson rather than json.
        assertEquals("ndjson", PlotEngine.detect("a.txt", "{\"a\":1}\n{\"a\":2}"))
        // A line that opens with a timestamp and a level word reads as a log, and the next case
        // shows that an upper-case .LOG suffix is enough whatever the content.
        assertEquals("log", PlotEngine.detect("a.txt", "2025-01-01T10:00:00 WARN slow\n"))
        assertEquals("log", PlotEngine.detect("x.LOG", "anything"))
        // Tabs give tsv, commas give csv, and whitespace alone gives empty even under a .csv name.
        assertEquals("tsv", PlotEngine.detect("a.txt", "a\tb\tc\n1\t2\t3"))
        assertEquals("csv", PlotEngine.detect("a.txt", "a,b\n1,2"))
        assertEquals("empty", PlotEngine.detect("a.csv", " \n"))
    }

    @Test
    fun csvQuotesAndLogLinesAreRead() {
        assertEquals(listOf("day", "name", "v", "c"), csv.cols)
        // The comma inside quotes stays in the field, and each doubled quote comes back as one
        // quote.
        assertEquals(listOf("a, b", "say \"hi\""), csv.rows.take(2).map { it[1] })
        // A short row is padded with empty strings to the header's width: one value under three
        // columns gives "1", "", "".
        assertEquals(listOf("1", "", ""), PlotEngine.parseCsv("a,b,c\n1\n").rows[0])
        // "warning" is expected as WARN and "[ERROR]" as ERROR, while the indented line joins the
        // entry before it, trimmed and after a newline.
        val logs = PlotEngine.parseLog("t1 warning slow\n  at line 2\nt2 [ERROR] broke")
        assertEquals(listOf("WARN", "ERROR"), logs.entries.map { it.level })
        assertEquals("slow\nat line 2", logs.entries[0].message)
    }

    @Test
    fun fieldsAreReadByPath() {
        val o = JSONObject("""{"a":{"b":[{"c":7},{"c":8.5}]},"n":null}""")
        // Segments step through objects by key and arrays by index, so a.b.1.c reaches the second
        // element's c, read back as the text 8.5.
        assertEquals("8.5", PlotEngine.readField(o, "a.b.1.c"))
        // A missing key on the path and a JSON null both read as an empty string, not an error.
        assertEquals("", PlotEngine.readField(o, "a.x.c"))
        assertEquals("", PlotEngine.readField(o, "n"))
        // The rows array is found inside the wrapping object, and the field list, spaces and all,
        // picks s and d.v as the columns in that order.
        val t = PlotEngine.parseJson("""{"meta":1,"rows":[{"s":"x","d":{"v":1}},{"s":"y","d":{"v":2}}]}""", "s, d.v")
        assertEquals(listOf(listOf("x", "1"), listOf("y", "2")), t.rows)
    }

    @Test
    fun templatesFillKnownKeysOnly() {
        // Keys absent from the map stay in the text as written.
        assertEquals("BTC at 5 {unknown}", PlotEngine.fill("{sym} at {last} {unknown}", mapOf("sym" to "BTC", "last" to "5")))
    }

    @Test
    fun panelsShapeTheirRows() {
        // The filter keeps rows with v at least 3 and c matching x: the rows with v 3 and 4.
        // Sorting by -v puts 4 before 3, and column 2 of the table is v.
        val sorted = PlotEngine.shape(PPanel("p", x = "day", y = "v", sort = "-v", limit = "-2", filter = "v>=3 & c~x"), csv)
        assertEquals(listOf("4", "3"), sorted.table.rows.map { it[2] })
        // timeX is expected true because the x column holds dates.
        assertTrue(sorted.timeX)
        // Grouping by c with agg avg: the x rows hold 3 and 4, so 3.5; y has only 5.
        val grouped = PlotEngine.shape(PPanel("p", group = "c", y = "v", color = "c", options = mapOf("agg" to "avg")), csv)
        assertEquals(listOf("x" to 3.5, "y" to 5.0), grouped.pairs)
        assertEquals(listOf("x", "y"), grouped.keys)
        // series c splits the rows into lines x and y, and hidden drops y, leaving the x line with
        // its v values 3 and 4.
        val split = PlotEngine.shape(PPanel("p", x = "day", y = "v", series = "c", hidden = listOf("y")), csv)
        assertEquals(listOf("x"), split.lines.map { it.name })
        assertEquals(listOf(3.0, 4.0), split.lines[0].ys)
        // A bare word as a filter is expected to leave one row; hi appears only in the second
        // row's name.
        assertEquals(1, PlotEngine.shape(PPanel("p", filter = "hi"), csv).table.rows.size)
    }

    @Test
    fun aMissingSourceGivesItsErrorAndLogsIt() {
        val dash = PDash("d", "D", sources = listOf(PDs("gone", "gone.csv")))
        // read hands the failure back in data.error rather than throwing, and an ERROR entry
        // naming the file is then expected in the engine's log.
        val data = PlotEngine.read(dash, PPanel("p", source = "gone"))
        assertEquals("gone.csv is not in the plot folder", data.error)
        assertTrue(PlotEngine.logs().entries.any { it.level == "ERROR" && it.message.contains("gone.csv") })
        PlotStore.file("ok.csv").writeText("a;b\n1;2\n")
        // A semicolon-separated file is still split into the columns a and b; first is the table
        // of the pair load returns.
        assertEquals(listOf("a", "b"), PlotEngine.load(PDs("ok", "ok.csv")).first.cols)
    }

    @Test
    fun axesAreRoundAndScalesPlaceValues() {
        // Ticks fall on round steps: 0, 50, 100 over 0..100.
        assertEquals(listOf(0.0, 50.0, 100.0), niceTicks(0.0, 100.0))
        // With 4 ticks asked for over 0.13..0.61 they land on 0.2, 0.4, 0.6; rounding to one
        // decimal hides floating-point error.
        assertEquals(listOf(0.2, 0.4, 0.6), niceTicks(0.13, 0.61, 4).map { Math.round(it * 10) / 10.0 })
        // The values 93 and 108 are padded out to the round bounds 90 and 110.
        assertEquals(90.0 to 110.0, domain(listOf(93.0, 108.0)))
        // With zero set the lower bound drops to 0 and the upper one becomes 150.
        assertEquals(0.0 to 150.0, domain(listOf(93.0, 108.0), zero = true))
        // Bounds given as text take the place of the computed ones.
        assertEquals(-5.0 to 200.0, domain(listOf(93.0, 108.0), "-5", "200"))
        // Equal values still give a range that spans 5 on both sides.
        assertTrue(domain(listOf(5.0, 5.0)).let { it.first < 5 && it.second > 5 })
        // 25 in 0..100 maps onto pixels running from 100 down to 0, as a y axis does: 100 − 25 =
        // 75.
        assertEquals(75f, place(25.0, 0.0, 100.0, 100f, 0f))
        // Thousands take k and millions M with about three significant digits: 1234 gives 1.23k,
        // and 0.00123 gives 0.0012.
        assertEquals(listOf("120", "1.23k", "-4.5M", "0.0012"), listOf(120.0, 1234.0, -4.5e6, 0.00123).map(::compact))
    }

    @Test
    fun treemapTilesCoverTheAreaByValue() {
        // Values 6, 3 and 1 sum to 10 over a 100 × 50 area of 5000; each tile is left, top, right,
        // bottom.
        val r = treemap(listOf(6.0, 3.0, 1.0), 0f, 0f, 100f, 50f)
        val areas = r.map { (it[2] - it[0]) * (it[3] - it[1]) }
        assertEquals(5000f, areas.sum(), 0.5f)
        // Each tile's area is its share of the total: 6/10, 3/10 and 1/10 of 5000 give 3000, 1500
        // and 500.
        assertEquals(listOf(3000f, 1500f, 500f), areas.map { Math.round(it).toFloat() })
    }

    @Test
    fun theWebPanelShowsItsPageWithoutScriptsOrFiles() {
        // newWebView's result needs a cast to WebView before its settings can be read.
        val view = newWebView(RuntimeEnvironment.getApplication(), "<p>rows</p>") as WebView
        assertFalse(view.settings.javaScriptEnabled || view.settings.allowFileAccess || view.settings.allowContentAccess)
        // The shadow records the HTML handed to loadDataWithBaseURL, so the page can be compared
        // as text.
        assertEquals("<p>rows</p>", shadowOf(view).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun theWindowZoomsAndResetsWithinItsBounds() {
        val zoom = mutableFloatStateOf(1f)
        val from = mutableFloatStateOf(0f)
        val to = mutableFloatStateOf(1f)
        // A width of 0.25 placed at the end of the range gives 0.75..1.
        setRange(from, to, 0.25f)
        assertEquals(0.75f to 1f, from.floatValue to to.floatValue)
        // The factor 0.5 halves the width about the centre 0.875: 0.125 wide gives 0.8125..0.9375,
        // and zoom becomes 1 / 0.125 = 8.
        zoomWindow(zoom, from, to, 0.5f)
        assertEquals(0.8125f to 0.9375f, from.floatValue to to.floatValue)
        assertEquals(8f, zoom.floatValue)
        // A factor of 100 would make the window 12.5 wide, so it is expected clamped to the full
        // 0..1.
        zoomWindow(zoom, from, to, 100f)
        assertEquals(0f to 1f, from.floatValue to to.floatValue)
        setRange(from, to, 0.4f)
        // Reset brings the window from 0.6..1 back to the full range.
        resetWindow(from, to)
        assertEquals(0f to 1f, from.floatValue to to.floatValue)
    }
}
