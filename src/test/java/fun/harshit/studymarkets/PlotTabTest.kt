/*
 * Runs the Plot tab end to end through MainActivity under Robolectric on a tall 411 × 2400 dp
 * screen. give copies sample files from stubs/data/plot into the app's plot folder, and plot
 * starts the in-process server, stores any given dashboards through PlotStore, launches the
 * activity and opens the Plot tab. Each test then taps and types by label through UiDriver and
 * checks both the screen and what PlotStore holds. Dashboard JSON travels through the system
 * clipboard between export and import, and the last test also saves a screenshot, which needs the
 * native graphics mode set on the class.
 */
package `fun`.harshit.studymarkets

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import `fun`.harshit.studymarkets.data.PDash
import `fun`.harshit.studymarkets.data.PDs
import `fun`.harshit.studymarkets.data.PPanel
import `fun`.harshit.studymarkets.data.PlotStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The Plot tab's jobs, through MainActivity against the in-process stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2400dp")
class PlotTabTest {
    /** The given data as the user's files in the plot folder. */
    private fun give(vararg names: String) = names.forEach { File("stubs/data/plot/$it").copyTo(File(MarketsEnv.app.filesDir, "plot/$it"), true) }

    /**
     * The system clipboard, through which dashboard JSON is copied out and pasted back in.
     */
    private fun clipboard() = MarketsEnv.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * The server starts first so the app's address points at it, and the dashboards are stored
     * before the activity starts so its first screen lists them.
     */
    private fun plot(vararg dashes: PDash): UiDriver {
        UiDriver.server()
        dashes.forEach { PlotStore.put(MarketsStore, it) }
        return UiDriver.start().also { it.tap("Plot") }
    }

    @Test
    fun aDashboardGetsSourcesAndPanelsThatAreEditedMovedAndRemoved() {
        give("prices.csv")
        val ui = plot()
        ui.type("New dashboard", "Desk")
        ui.tap("Create")
        assertTrue(ui.has("No panels yet"))
        ui.tap("Menu"); ui.tap("Sources"); ui.tap("Add source")
        ui.type("Source name", "prices"); ui.type("Path in the plot folder", "prices.csv"); ui.tap("Detect format")
        // Detect format reports the format, the column count and the column names; it is waited
        // for rather than checked at once.
        assertTrue(ui.waitFor("csv · 4 columns: date, symbol, close, volume"))
        ui.tap("Save source"); ui.tap("Add source")
        // This source has no file path, only a symbol and a field, and is saved beside the file
        // source.
        ui.type("Source name", "btc"); ui.type("Symbol", "BTCUSD"); ui.type("Field", "close"); ui.tap("Save source"); ui.tap("Close")
        ui.tap("Add panel")
        ui.type("Title", "Closes"); ui.type("X key", "date"); ui.type("Y keys", "close"); ui.type("Series key", "symbol"); ui.tap("Save panel")
        // BETA, one of the values in the series column, shows once the panel draws.
        assertTrue(ui.waitFor("BETA"))
        // Kind: line opens the list of kinds, from which curve is picked.
        ui.tap("Add panel"); ui.tap("Kind: line"); ui.tap("curve")
        ui.type("Title", "Bitcoin"); ui.type("Source", "btc"); ui.type("X key", "time"); ui.tap("Save panel")
        // The Bitcoin panel is expected to show a min value and no read error.
        assertTrue(ui.waitFor("min") && !ui.has("Could not read"))
        ui.tap("More"); ui.tap("Edit"); ui.type("Title", "Prices"); ui.tap("Save panel")
        // Panel titles in the order the store keeps them.
        fun titles() = PlotStore.dashes().single().panels.map { it.title }
        assertEquals(listOf("Prices", "Bitcoin"), titles())
        // The first Move up on the screen swaps the two panels, as the stored order then shows.
        ui.tap("Move up")
        assertEquals(listOf("Bitcoin", "Prices"), titles())
        // The first Remove drops Bitcoin, leaving only Prices.
        ui.tap("Remove")
        assertEquals(listOf("Prices"), titles())
    }

    @Test
    fun dashboardsAreRenamedPinnedAndSearched() {
        val ui = plot(PDash("z", "Zed"), PDash("a", "Able"))
        // Able is listed before Zed though the dashboards were stored in the other order.
        assertTrue(ui.screen().indexOfFirst { it.startsWith("Able") } < ui.screen().indexOfFirst { it.startsWith("Zed") })
        // The search narrows the list to Zed, which is pinned before the search is cleared; once
        // pinned, Zed is listed before Able.
        ui.type("Search dashboards", "zed"); ui.tap("Pin"); ui.tap("Clear search")
        assertTrue(ui.screen().indexOfFirst { it.startsWith("Zed") } < ui.screen().indexOfFirst { it.startsWith("Able") })
        ui.tap("Able"); ui.tap("Menu"); ui.tap("Rename"); ui.type("Dashboard name", "Apex"); ui.tap("Save name")
        assertTrue(ui.has("Apex"))
        // The lower-case search "ap" still finds Apex, whose list line joins its name and panel
        // count, and Zed is hidden.
        ui.tap("Apex"); ui.tap("All dashboards"); ui.type("Search dashboards", "ap")
        assertTrue(ui.has("Apex 0 panels") && !ui.has("Zed"))
    }

    @Test
    fun aDashboardIsExportedAsJsonAndImportedBack() {
        give("sales.csv")
        // One table panel over sales.csv, through a source named sales.
        val ui = plot(PDash("d", "Desk", panels = listOf(PPanel("p", "table", "Rows", source = "sales")), sources = listOf(PDs("sales", "sales.csv"))))
        ui.tap("Desk"); ui.tap("Menu"); ui.tap("JSON"); ui.tap("Copy")
        // The export is pretty-printed, with a space after each colon.
        assertTrue(clipboard().primaryClip!!.getItemAt(0).text.contains("\"name\": \"Desk\""))
        ui.tap("Menu"); ui.tap("Delete")
        assertTrue(PlotStore.dashes().isEmpty() && ui.has("No dashboards yet"))
        // Paste fills the field from the clipboard, and the imported dashboard draws its table, 24
        // rows by 5 columns.
        ui.tap("Paste"); ui.tap("Import")
        assertTrue(ui.waitFor("24 rows × 5 columns"))
        assertEquals("Desk", PlotStore.dashes().single().name)
        // Unclosed JSON with a number for the name is refused with a message.
        ui.tap("Menu"); ui.tap("JSON"); ui.type("Dashboard JSON", "{\"name\": 3"); ui.tap("Import")
        assertTrue(ui.has("That is not a dashboard"))
    }

    @Test
    fun aMissingFileIsShownAndLoggedAndTheLogsFilterByLevel() {
        // The source nope points at a file that is not in the plot folder.
        val ui = plot(PDash("b", "Broken", panels = listOf(PPanel("p", title = "Trend", source = "nope")), sources = listOf(PDs("nope", "nope.csv"))))
        ui.tap("Broken")
        assertTrue(ui.waitFor("Could not read the source: nope.csv is not in the plot folder"))
        ui.tap("Menu"); ui.tap("Logs"); ui.tap("ERROR")
        // Under the ERROR filter the log entry carries the panel title before the message.
        assertTrue(ui.waitFor("Trend: nope.csv is not in the plot folder"))
        // Switching the filter to INFO hides that ERROR entry.
        ui.tap("INFO")
        assertFalse(ui.has("Trend: nope.csv is not in the plot folder"))
    }

    @Test
    fun fundingIsComparedAcrossVenues() {
        // The last Binance funding rate for BTC in the sample file, from its fourth column.
        val last = File("stubs/data/funding.csv").readLines().last { it.contains(",BTC,binance,") }.split(',')[3].toDouble()
        val ui = plot()
        ui.tap("Funding")
        assertTrue(ui.waitFor("BTC · spread"))
        // The rate shows as a percent with four decimals, then as a yearly rate at three fundings
        // a day over 365 days.
        assertTrue(ui.has("%.4f%% · %.1f%% a year".format(last * 100, last * 3 * 365 * 100)))
        ui.type("Symbols", "XYZ"); ui.tap("Compare")
        // A symbol without rates shows the load error rather than a table.
        assertTrue(ui.waitFor("Could not load funding: no funding rates for XYZ"))
    }

    @Test
    //@Config(qualifiers = "w840dp-h5200dp-mdpi")
    fun everyKindDrawsFromTheGivenData() {
        // All four sample files, which the imported dashboard's sources read.
        give("prices.csv", "sales.csv", "stages.json", "app.log")
        clipboard().setPrimaryClip(ClipData.newPlainText("dash", File("stubs/data/plot/dashboard.json").readText()))
        val ui = plot()
        ui.tap("Import JSON"); ui.tap("Paste"); ui.tap("Import")
        // Up to 8 s for the log panel's title, then 2.5 s more for the other panels to finish.
        assertTrue(ui.waitFor("Collector log", 8000))
        ui.waitFor(2500)
        // One expected text per kind of panel; the assertion message names any that is missing.
        listOf("North 39%", "Visits  1,200", "6 rows × 5 columns", "+2.40% since first", "1 ERROR", "7,460 · 100%").forEach { assertTrue(it, ui.has(it)) }
        assertFalse(ui.has("Could not read"))
        ui.shot(File("target/plot-dashboard.png"))
    }
}
