/*
 * Checks the home screen's tab bar: every label is shown, a tap selects a tab and stores it in the
 * markets preferences as mk_tab and mk_sub, and a stored choice is restored at the next start or
 * replaced when it is invalid.
 */
package `fun`.harshit.studymarkets

import `fun`.harshit.studymarkets.ui.MARKET_SUBS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("markets", 0)

    @Test
    fun homeShowsTitleBannerAndEveryLabel() {
        val ui = UiDriver.start()
        assertTrue(ui.has("Keel Markets"))
        assertTrue(ui.has("Keel Markets now lives in Keel Money"))
        (MARKET_SUBS.map { it.third } + listOf("Backtest", "Strategies", "Plot")).forEach {
            assertTrue("label $it", ui.has(it))
        }
        assertTrue(ui.selected("Charts"))
    }

    @Test
    fun tappingALabelSwitchesAndStores() {
        val ui = UiDriver.start()
        ui.tap("Plot")
        assertTrue(ui.selected("Plot"))
        // Plot is stored as tab 3, while Watchlist is tab 0 with its segment name in mk_sub.
        assertEquals("3", prefs().getString("mk_tab", null))
        ui.tap("Watchlist")
        assertTrue(ui.selected("Watchlist"))
        assertEquals("0", prefs().getString("mk_tab", null))
        assertEquals("watchlist", prefs().getString("mk_sub", null))
    }

    @Test
    fun storedTabAndSegmentAreRestoredOrFallBack() {
        // commit writes at once, so the values are in place before the app reads them at start.
        prefs().edit().putString("mk_tab", "7").putString("mk_sub", "nowhere").commit()
        val ui = UiDriver.start()
        // Tab 7 is out of range and opens Plot, and the unknown segment is rewritten to charts.
        assertTrue(ui.selected("Plot"))
        assertEquals("charts", prefs().getString("mk_sub", null))
        ui.tap("Strategies")
        assertTrue(ui.selected("Strategies"))
        prefs().edit().putString("mk_tab", "0").commit()
        assertTrue(UiDriver.start().selected("Charts"))
    }
}
