/*
 * Checks the rules the Charts code rests on by calling the data and ui functions directly:
 * Markets.load against a KeelServer built for each case, parameter parsing and labels, zoomBars
 * and window, and Indicators.compute on a short rising series. Only the load test needs a server;
 * serve points the app at it through MarketsEnv, and stop shuts down the last one after each test.
 */
package `fun`.harshit.studymarkets.data

import api.HttpException
import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.ui.MAX_BARS
import `fun`.harshit.studymarkets.ui.MIN_BARS
import `fun`.harshit.studymarkets.ui.window
import `fun`.harshit.studymarkets.ui.zoomBars
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.KeelServer
import stubs.Refusal

/** The rules the Charts segment rests on: load's sources, the indicator parameters and the zoom bounds. */
@RunWith(RobolectricTestRunner::class)
class MarketsRulesTest {
    private var server: KeelServer? = null

    /** A server whose candle routes answer one candle closing at [primary] / [fallback], or refuse when null. */
    private fun serve(primary: Double?, fallback: Double?) {
        // Each call builds and starts a new server and overwrites the field, so a test that serves
        // twice stops the earlier server itself, as the load test does.
        server = KeelServer().apply {
            // Runs inside the route handlers, so a null close throws Refusal when the route is
            // hit, not when the server is built; the fifth number of the one row is the close that
            // load reports as c.
            fun answer(close: Double?) = close?.let {
                JsonObject(mapOf("candles" to JsonArray(listOf(JsonArray(listOf<Number>(1, 1, 2, 0.5, it, 10).map(::JsonPrimitive))))))
            } ?: throw Refusal(404, "no candles")
            route("GET", "/actions/markets/candles") { answer(primary) }
            route("GET", "/actions/markets/insights/chart") { answer(fallback) }
        }.start()
        MarketsEnv.kvPut("server", server!!.url)
    }

    @After
    fun stop() { server?.stop() }

    @Test
    fun loadTakesThePrimaryThenTheFallbackThenFailsWithThePrimarysError() {
        serve(101.0, 202.0)
        assertEquals(101.0, Markets.load("X", "1d").single().c, 0.0)
        server!!.stop()
        // The primary route refuses with 404, so load falls back to the insights chart route and
        // reports its 202 close.
        serve(null, 202.0)
        assertEquals(202.0, Markets.load("X", "1d").single().c, 0.0)
        server!!.stop()
        serve(null, null)
        val e = runCatching { Markets.load("X", "1d") }.exceptionOrNull()
        assertTrue(e is HttpException && e.code == 404 && e.message == "no candles")
    }

    @Test
    fun parametersParseWithTheirDefaultsAndRules() {
        val names = listOf("period", "width")
        val defaults = listOf(20.0, 2.0)
        // The blank width takes its default 2.0 while the given 30 is kept; each failure message
        // starts with the parameter's name.
        assertEquals(listOf(30.0, 2.0), Indicators.parseParams(listOf("30", " "), names, defaults).getOrThrow())
        assertEquals("period: not a number", Indicators.parseParams(listOf("x", "2"), names, defaults).exceptionOrNull()?.message)
        assertEquals("period: a whole number from 1 to 500", Indicators.parseParams(listOf("2.5", "2"), names, defaults).exceptionOrNull()?.message)
        assertEquals("period: a whole number from 1 to 500", Indicators.parseParams(listOf("501", "2"), names, defaults).exceptionOrNull()?.message)
        assertEquals("width: above 0", Indicators.parseParams(listOf("20", "0"), names, defaults).exceptionOrNull()?.message)
        // Whole numbers print without a decimal part in the label, so 30.0 shows as 30 while 2.5
        // stays 2.5.
        assertEquals("Bollinger(30, 2.5)", Inst.label(Inst.of(Spec.BB, "#000000").copy(params = listOf(30.0, 2.5))))
    }

    @Test
    fun zoomAndPanStayInBounds() {
        assertEquals(MIN_BARS, zoomBars(3f))
        assertEquals(MAX_BARS, zoomBars(1000f))
        // With 300 bars and 90 shown, offset 0 keeps the last 90 (210..299), an offset of 1000
        // clamps to the first 90, and with only 50 bars the window shrinks to all of them.
        assertEquals(210..299, window(300, 90, 0))
        assertEquals(0..89, window(300, 90, 1000))
        assertEquals(0..49, window(50, 90, 7))
    }

    @Test
    fun builtInIndicatorsComputeFromTheCloses() {
        val closes = listOf(1.0, 2.0, 3.0, 4.0, 5.0)
        // SMA(3) of 1..5 leaves the first two slots null, then gives (1+2+3)/3 = 2, then 3 and 4;
        // the EMA is expected to give the same series.
        assertEquals(listOf(null, null, 2.0, 3.0, 4.0), Indicators.compute(Inst.of(Spec.SMA, "").copy(params = listOf(3.0)), closes)["sma"])
        assertEquals(listOf(null, null, 2.0, 3.0, 4.0), Indicators.compute(Inst.of(Spec.EMA, "").copy(params = listOf(3.0)), closes)["ema"])
        assertEquals(100.0, Indicators.compute(Inst.of(Spec.RSI, "").copy(params = listOf(3.0)), closes)["rsi"]!!.last()!!, 0.0)
        val bands = Indicators.compute(Inst.of(Spec.BB, "").copy(params = listOf(5.0, 2.0)), closes)
        // The bands span all five closes: the mean is 3, and the spread sqrt((4+1+0+1+4)/5) =
        // sqrt(2) divides by n, not n-1, so the upper band is 3 + 2·sqrt(2).
        assertEquals(3.0 + 2 * Math.sqrt(2.0), bands["upper"]!!.last()!!, 1e-9)
    }
}
