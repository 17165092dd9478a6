/*
 * Exercises the Charts segment of MainActivity through UiDriver at a fixed phone size and xxhdpi
 * density, with native rendering. Each test starts the server and the app, then waits for the
 * default NIFTY50 chart of 90 candles. The After step finishes the activity. Checks use the text
 * of controls, their selected state and the markets shared preferences, which hold the symbol, the
 * per-symbol interval and zoom, and the indicator list.
 */
package `fun`.harshit.studymarkets.ui

import android.os.SystemClock
import android.view.MotionEvent
import `fun`.harshit.studymarkets.UiDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The Charts segment's jobs, through MainActivity against the in-process stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChartsTest {
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("markets", 0)

    private lateinit var ui: UiDriver

    @Before
    fun start() {
        UiDriver.server()
        ui = UiDriver.start()
        // Fifteen seconds covers the first candle fetch, and every test assumes this default
        // 90-candle NIFTY50 view.
        assertTrue(ui.waitFor("Price chart of NIFTY50, 90 candles", 15000))
    }

    /** Lets the last animations end, so no frame is left pending for the next test's looper. */
    @After
    fun stop() {
        ui.activity.finish()
        ui.waitFor(600)
    }

    @Test
    fun picksASymbolBySearch() {
        ui.tap("Change symbol")
        ui.type("Search symbols", "consult")
        assertTrue(ui.waitFor("TCS Tata Consultancy Services"))
        assertFalse(ui.has("RELIANCE Reliance Industries"))
        ui.tap("TCS Tata Consultancy Services")
        assertTrue(ui.waitFor("Price chart of TCS", 15000))
        // The picked symbol is stored under mk_sym_0.
        assertEquals("TCS", prefs().getString("mk_sym_0", null))
    }

    @Test
    fun changesTheInterval() {
        ui.tap("Interval: Daily")
        ui.tap("Hourly")
        assertTrue(ui.has("Interval: Hourly"))
        // The interval is stored per symbol, under mk_iv_ plus the symbol, as 1h for Hourly.
        assertEquals("1h", prefs().getString("mk_iv_NIFTY50", null))
        assertTrue(ui.waitFor("Price chart of NIFTY50, 90 candles"))
    }

    @Test
    fun showsCandlesWithVolumeAndGrid() {
        assertTrue(ui.has("Bars, 90"))
        assertTrue(ui.selected("Grid") && ui.selected("Volume"))
        assertTrue(ui.waitFor("Vol "))
    }

    @Test
    fun togglesEachControl() {
        // Each control must flip its own selected state. Once all seven are flipped, the Line at
        // price field is shown.
        listOf("Volume", "Grid", "Indicators", "Draw", "Crosshair", "Log scale", "Fullscreen").forEach { name ->
            val before = ui.selected(name)
            ui.tap(name)
            assertEquals(name, !before, ui.selected(name))
        }
        assertFalse(ui.has("Bars, 90"))
        assertTrue(ui.has("Line at price"))
        // Letters typed into the price field are dropped, so 12a000.5 becomes 12000.5.
        ui.type("Line at price", "12a000.5")
        assertTrue(ui.has("12000.5"))
    }

    @Test
    fun zoomsAndPans() {
        // Sliding Zoom to 40 updates both the view count and the chart's description, and stores
        // the zoom per symbol as text.
        ui.slide("Zoom", 40f)
        assertTrue(ui.has("40 candles in view") && ui.has("Price chart of NIFTY50, 40 candles"))
        assertEquals("40", prefs().getString("mk_zoom_NIFTY50", null))
        ui.tap("Older")
        // At this zoom Older moves back 20 candles.
        assertTrue(ui.has("Back 20 of"))
        ui.tap("Latest")
        assertTrue(ui.has("Back 0 of"))
        ui.tap("Reset view")
        assertTrue(ui.has("Price chart of NIFTY50, 90 candles"))
    }

    @Test
    fun crosshairReadsOutTheTouchedCandleOnlyWhileOn() {
        // The latest candle's date, written as day, three-letter month and year, must be the
        // single such line on screen.
        val latest = ui.screen().single { Regex("\\d+ \\w{3} \\d{4}").matches(it) }
        // With the crosshair on, a touch near the left edge reads out an older candle's date in
        // place of the latest. Turning it off brings the latest back.
        ui.touch("Price chart of NIFTY50", 0.1f, 0.5f)
        assertFalse(ui.has(latest))
        ui.tap("Crosshair")
        assertTrue(ui.has(latest))
    }

    @Test
    fun managesIndicators() {
        ui.tap("Indicators…")
        assertTrue(ui.has("SMA(20)"))
        ui.tap("Add indicator")
        assertTrue(ui.waitFor("+ Bollinger"))
        ui.tap("+ Bollinger")
        // A non-numeric period shows an error naming the field, and 30 then replaces it.
        ui.type("period", "x")
        assertTrue(ui.has("period: not a number"))
        ui.type("period", "30")
        ui.tap("Apply")
        // Bollinger keeps its width of 2 when only the period changes, and joins SMA(20) as a
        // second overlay.
        assertTrue(ui.waitFor("Bollinger(30, 2)") && ui.waitFor("2 overlays"))
        shot("charts-indicator.png")
        ui.tap("Indicators…")
        ui.tap("Add indicator")
        ui.tap("+ RSI")
        ui.tap("Done")
        // RSI is drawn in its own pane, not as an overlay.
        assertTrue(ui.waitFor("RSI(14) pane"))
        ui.tap("Indicators…")
        // After Up, Bollinger is listed before SMA(20), and the Remove that follows drops
        // Bollinger, as the stored list then shows.
        ui.tap("Up")
        val order = ui.screen()
        assertTrue(order.indexOf("Bollinger(30, 2)") < order.indexOf("SMA(20)"))
        ui.tap("Remove")
        ui.tap("Done")
        // mk_ind holds the indicator list as text, where Bollinger appears as bbands.
        assertTrue(prefs().getString("mk_ind", "")!!.let { !it.contains("bbands") && it.contains("SMA") && it.contains("RSI") })
        ui.tap("Indicators…")
        // Reset returns to the list of SMA(20) alone, and Clear then empties it.
        ui.tap("Reset")
        assertTrue(ui.has("SMA(20)") && !ui.has("RSI(14)"))
        ui.tap("Clear")
        assertTrue(ui.has("No indicators"))
    }

    @Test
    fun pullsToRefresh() {
        // RefreshBus.tick counts refreshes, and the pull must add exactly one.
        val before = RefreshBus.tick
        val v = ui.activity.window.decorView
        val x = v.width / 2f
        val y = v.height / 2f
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Thirty moves of 40 px, 16 ms apart, drag 1200 px down from the centre before release.
        for (k in 1..30) v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 16, MotionEvent.ACTION_MOVE, x, y + k * 40, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + 1200, 0))
        ui.idle()
        assertEquals(before + 1, RefreshBus.tick)
        // After the refresh the chart reloads to the same default view.
        assertTrue(ui.waitFor("Price chart of NIFTY50, 90 candles", 15000))
    }

    /**
     * Saves a screenshot under target and asserts nothing.
     */
    private fun shot(name: String) = ui.shot(File("target", name))
}
