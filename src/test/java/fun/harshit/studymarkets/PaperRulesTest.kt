/*
 * Tests the plain rules behind the Strategies jobs without the UI: run metrics from an equity
 * curve and trades, per-leg profit, the typed confirmation, checking a draft, turning a builder
 * graph into entry and exit rules, and serving the last answers once the server is gone. Each test
 * calls Paper or the graph functions directly with small hand-made inputs whose expected numbers
 * follow by arithmetic.
 */
package `fun`.harshit.studymarkets

import `fun`.harshit.studymarkets.data.Paper
import `fun`.harshit.studymarkets.data.PaperLeg
import `fun`.harshit.studymarkets.data.PaperPos
import `fun`.harshit.studymarkets.data.PaperTrade
import `fun`.harshit.studymarkets.ui.BUILDER_NODES
import `fun`.harshit.studymarkets.ui.GNode
import `fun`.harshit.studymarkets.ui.graphRules
import `fun`.harshit.studymarkets.ui.readOperand
import `fun`.harshit.studymarkets.ui.indicatorDef
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keelServer

/** The rules the Strategies jobs rest on: P&L, metrics, the typed confirmation, drafts, graphs, offline. */
@RunWith(RobolectricTestRunner::class)
class PaperRulesTest {
    /**
     * Only side, symbol and pnl vary between the trades the tests build.
     */
    private fun trade(side: String, symbol: String, pnl: Double = 0.0) = PaperTrade("t", "s", 0, symbol, side, 1.0, 10.0, pnl)

    @Test
    fun metricsOfACurveAndItsTrades() {
        // Return is 100 to 110, so 10; Hold is 100 to 105, so 5; the drop from 120 to 90 gives
        // -25; one winning sell of two gives a 50 win rate, while Trades counts all three.
        val m = Paper.metrics(listOf(100.0, 120.0, 90.0, 110.0), listOf(100.0, 105.0), listOf(trade("buy", "A"), trade("sell", "A", 5.0), trade("sell", "A", -2.0)))
        assertEquals(10.0, m.getValue("Return"), 1e-9)
        assertEquals(5.0, m.getValue("Hold"), 1e-9)
        assertEquals(-25.0, m.getValue("Max drawdown"), 1e-9)
        assertEquals(50.0, m.getValue("Win rate"), 1e-9)
        assertEquals(3.0, m.getValue("Trades"), 0.0)
        assertTrue(m.getValue("Sharpe") > 0)
        // A flat curve gives a Sharpe of 0, and with no sells the win rate is NaN.
        val flat = Paper.metrics(listOf(100.0, 100.0), emptyList(), emptyList())
        assertEquals(0.0, flat.getValue("Sharpe"), 0.0)
        assertTrue(flat.getValue("Win rate").isNaN())
    }

    @Test
    fun profitOfEachLegIsRealizedPlusOpen() {
        val legs = listOf(PaperLeg("A", 0.5), PaperLeg("B", 0.5))
        val pos = listOf(PaperPos("s", "A", 2.0, 10.0, 13.0))
        // A's realized 4 comes from its sell alone, since the buy's pnl is not counted; open is 2
        // × (13 − 10) = 6, so the total is 10, and B with no position is only its -1.5.
        val pnl = Paper.legPnl(legs, pos, listOf(trade("sell", "A", 4.0), trade("buy", "A", 99.0), trade("sell", "B", -1.5)))
        assertEquals(listOf(4.0, 6.0, 10.0), listOf(pnl[0].realized, pnl[0].open, pnl[0].total))
        assertEquals(-1.5, pnl[1].total, 0.0)
    }

    @Test
    fun typedConfirmationIsTheExactName() {
        // Outer spaces are ignored but case is not, a partial name fails, and an empty name never
        // confirms.
        assertTrue(Paper.confirms(" India trend ", "India trend"))
        assertFalse(Paper.confirms("india trend", "India trend"))
        assertFalse(Paper.confirms("India", "India trend"))
        assertFalse(Paper.confirms("", ""))
    }

    @Test
    fun aDraftIsCheckedBeforeItStarts() {
        // Each call varies one input, so the message tells which check failed.
        fun err(w: String, avg: String = "10/30", cap: String = "1000") = Paper.draft("X", "a, b", w, cap, avg).exceptionOrNull()?.message
        assertEquals("The weights must add up to 100", err("60, 30"))
        assertEquals("Give one weight per symbol", err("100"))
        assertEquals("The fast average must be shorter than the slow one", err("50, 50", "30/10"))
        // Blank weights pass, so the capital check is what refuses this draft.
        assertEquals("The capital must be above 0", err("", cap = "0"))
        // Blank weights split evenly across the symbols, which come out upper-cased, and the fast
        // average is taken from before the slash.
        val (s, spec) = Paper.draft("X", "a, b", "", "1000", "5/20").getOrThrow()
        assertEquals(listOf("A" to 0.5, "B" to 0.5), s.legs.map { it.symbol to it.weight })
        assertEquals("5", spec["fast"]!!.jsonPrimitive.content)
    }

    @Test
    fun aGraphBecomesEntryAndExitRules() {
        val price = GNode(1, BUILDER_NODES[0], mapOf("field" to "close"), emptyList())
        // The node's period 50 overrides the definition's default of 20, giving ema(50).
        val ema = GNode(2, indicatorDef("ema", "EMA", mapOf("period" to 20.0), listOf("ema")), mapOf("period" to "50"), emptyList())
        val above = GNode(3, BUILDER_NODES[2], mapOf("op" to "crosses above"), listOf(1, 2))
        val below = GNode(4, BUILDER_NODES[2], mapOf("op" to "<"), listOf(1, 2))
        val buy = GNode(5, BUILDER_NODES[3], emptyMap(), listOf(3))
        val sell = GNode(6, BUILDER_NODES[4], emptyMap(), listOf(4))
        val rules = graphRules("Cross", listOf(price, ema, above, below, buy, sell)).getOrThrow()
        val entry = rules["entry"]!!.jsonArray.single().jsonObject
        assertEquals(listOf("close", "crosses above", "ema(50)"), listOf("left", "op", "right").map { entry[it]!!.jsonPrimitive.content })
        assertEquals("<", rules["exit"]!!.jsonArray.single().jsonObject["op"]!!.jsonPrimitive.content)
        // With no Compare feeding the buy node the graph is refused.
        assertEquals("Connect a Compare to Buy when all", graphRules("Cross", listOf(price, sell)).exceptionOrNull()?.message)
        assertEquals("A Compare needs two inputs", graphRules("Cross", listOf(price, above.copy(inputs = listOf(1)), buy)).exceptionOrNull()?.message)
        assertEquals("Price cannot feed a signal; put a Compare between", graphRules("Cross", listOf(price, buy.copy(inputs = listOf(1)))).exceptionOrNull()?.message)
        // The catalogue's Bollinger and MACD become operands that the rule language reads.
        val bb = GNode(7, indicatorDef("bbands", "Bollinger", mapOf("period" to 20.0, "width" to 2.0), listOf("upper", "mid", "lower")), mapOf("period" to "20", "width" to "2", "line" to "upper"), emptyList())
        val macd = GNode(8, indicatorDef("macd", "MACD", emptyMap(), listOf("macd", "signal", "hist")), mapOf("line" to "macd"), emptyList())
        // Each operand is also passed through readOperand, so the test exercises the rule-language
        // reader on both.
        assertEquals(listOf("bb(20,2).upper", "macd.line"), listOf(bb, macd).map { it.operand.also(::readOperand) })
    }

    @Test
    fun offlineTheLastAnswersStand() {
        // The server's address is stored in the app's settings before any call, so every later
        // call goes to it.
        val server = keelServer().start()
        MarketsEnv.kvPut("server", server.url)
        val names = Paper.strategies().map { it.name }
        Paper.trades("btc-swing")
        server.stop()
        // Once the server stops, state still returns the strategies fetched before, sets offline,
        // and the trades fetched earlier still come back.
        assertEquals(names, Paper.state().strategies.map { it.name })
        assertTrue(Paper.offline)
        assertTrue(Paper.trades("btc-swing").isNotEmpty())
    }
}
