/*
 * Plain JUnit checks of the boards' non-UI helpers. They cover how MarketsStore.conditionText
 * renders alert conditions from JSON, the CondDraft editing functions and their refusals,
 * levelCondition and roundLevels, and tradeCalc's sizing and refusals. They also check how
 * MarketBoard encodes the watchlist and holdings into strings, the add-form validators and
 * calendarFilter. Refusals are read through refusal, which captures the thrown message, and nearly
 * every check compares exact user-facing text.
 */
package `fun`.harshit.studymarkets.ui

import `fun`.harshit.studymarkets.MarketsStore
import `fun`.harshit.studymarkets.data.EconEvent
import `fun`.harshit.studymarkets.data.Holding
import `fun`.harshit.studymarkets.data.MarketBoard
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the boards rest on: condition text, the trade calculator, what is kept and how it is refused. */
class BoardRulesTest {
    /**
     * Runs block and returns the message it threw, or null when it completes, so comparing against
     * a message fails visibly if nothing is refused.
     */
    private fun refusal(block: () -> Unit): String? = runCatching(block).exceptionOrNull()?.message

    @Test
    fun conditionTextReadsEachSideAndOperator() {
        // An indicator side prints as its uppercased name with params in brackets, a value side
        // prints as the number, and the timeframe follows "on".
        val rsi = """{"left":{"source":"indicator","indicator":"rsi","params":[14],"field":""},"op":"<","right":{"source":"value","value":30},"timeframe":"1h"}"""
        assertEquals("RSI(14) < 30 on 1h", MarketsStore.conditionText(Json.parseToJsonElement(rsi)))
        val bands = """{"left":{"source":"price","field":"high","offset":1},"op":"crosses above",
            "right":{"source":"indicator","indicator":"bbands","params":[20,2.5],"field":"upper","offset":2},"timeframe":"1d"}"""
        // A nonzero offset reads as "N bar(s) ago", singular for 1. The param 2.5 keeps its
        // decimal but 20 drops it.
        assertEquals("high 1 bar ago crosses above BBANDS(20,2.5).upper 2 bars ago on 1d", MarketsStore.conditionText(Json.parseToJsonElement(bands)))
        // Anything that is not a condition object renders as a question mark instead of throwing.
        assertEquals("?", MarketsStore.conditionText(JsonPrimitive(3)))
    }

    @Test
    fun theDraftBuildsItsConditionAndSaysWhatItLacks() {
        // CondDraft is mutable and the on* functions change it in place. refusal names something
        // the draft still lacks and is null once it is complete.
        val draft = CondDraft()
        // Choosing indicator as the left source sets picking to left, the side the indicator
        // choice is for.
        onLeftSourceChange(draft, "indicator")
        assertEquals("left", draft.picking)
        assertEquals("Pick the indicator to watch.", draft.refusal())
        onLeftIndicatorPick(draft, "macd", listOf(12.0, 26.0, 9.0))
        onLeftFieldChange(draft, "signal")
        // The period change replaces MACD's first parameter, so 12 becomes 10 in the text while 26
        // and 9 stay.
        onLeftPeriodChange(draft, 10)
        onOperatorChange(draft, "crosses below")
        assertEquals("Enter the value to compare with.", draft.refusal())
        onRightValueChange(draft, "zero")
        assertEquals("The value must be a number.", draft.refusal())
        // onValueAction commits the text with its parsed number, which clears the not-a-number
        // refusal left by "zero".
        onValueAction(draft, "0", 0.0)
        onTimeframeChange(draft, "15m")
        assertNull(draft.refusal())
        assertEquals("MACD(10,26,9).signal crosses below 0 on 15m", MarketsStore.conditionText(draft.json()))
        // onDraftClick applies its picks in turn (left source, field, operator, right source,
        // indicator), and the 15m timeframe set earlier is kept.
        onDraftClick(draft, listOf("price", "close", "crosses above", "indicator", "ema(20)"))
        assertEquals("close crosses above EMA(20) on 15m", MarketsStore.conditionText(draft.json()))
    }

    @Test
    fun aPriceLevelIsCrossedTowardsItAndRoundLevelsBracketThePrice() {
        // The operator points toward the level: above the price of 100 it must be crossed above,
        // below it crossed below. A blank or negative level gives null.
        assertEquals("crosses above", levelCondition("120", 100.0)!!["op"]!!.jsonPrimitive.content)
        assertEquals("crosses below", levelCondition("80", 100.0)!!["op"]!!.jsonPrimitive.content)
        assertNull(levelCondition("", 100.0))
        assertNull(levelCondition("-5", 100.0))
        // The two round levels bracket the price at a step suited to its size: 110331 sits between
        // 110000 and 120000, and 1.836 between 1.8 and 1.9.
        assertEquals(listOf(110000.0, 120000.0), roundLevels(110331.0))
        assertEquals(listOf(1.8, 1.9), roundLevels(1.836))
    }

    @Test
    fun tradeCalculatorSizesLongAndShortTrades() {
        // 1% of 10000 risks 100. At 5 per unit from entry 100 to stop 95 that buys 20 units worth
        // 2000, and the target 115 adds 15 per unit for 300, so reward to risk is 3.
        val long = tradeCalc("10000", "1", "100", "95", "115").toMap()
        assertEquals("Long", long["Side"])
        assertEquals("20", long["Position size"])
        assertEquals("2,000.00", long["Position value"])
        assertEquals("100.00", long["Risk"])
        assertEquals("300.00", long["Reward"])
        assertEquals("3.00", long["Reward to risk"])
        // A stop above the entry makes the trade short: 2% of 5000 is 100, at 5 per unit that is
        // 20 units, and 10 per unit to the target 90 over 5 of risk gives 2.
        val short = tradeCalc("5000", "2", "100", "105", "90").toMap()
        assertEquals("Short", short["Side"])
        assertEquals("20", short["Position size"])
        assertEquals("2.00", short["Reward to risk"])
    }

    @Test
    fun tradeCalculatorRefusesWhatMakesNoTrade() {
        // Each refusal is a whole display sentence and is compared exactly.
        assertEquals("The account size must be a number above 0.", refusal { tradeCalc("", "1", "100", "95", "115") })
        assertEquals("The stop price must be a number above 0.", refusal { tradeCalc("10000", "1", "100", "abc", "115") })
        assertEquals("The risk must be at most 100%.", refusal { tradeCalc("10000", "150", "100", "95", "115") })
        assertEquals("The stop must differ from the entry.", refusal { tradeCalc("10000", "1", "100", "100", "115") })
        assertEquals("The target of a long trade must be above the entry.", refusal { tradeCalc("10000", "1", "100", "95", "99") })
    }

    @Test
    fun watchlistAndHoldingsAreKeptAndReadBack() {
        // The note's separators are rewritten before storing, a semicolon to a comma and a bar to
        // a slash, because entries are joined by semicolons and symbol and note by a bar. An empty
        // note stores the symbol alone.
        val pairs = listOf("TCS" to "", "BTCUSD" to "long; term|core")
        val kept = pairs.joinToString(";") { MarketBoard.pairValue(it) }
        assertEquals("TCS;BTCUSD|long, term/core", kept)
        assertEquals(listOf("TCS" to "", "BTCUSD" to "long, term/core"), MarketBoard.pairs(kept))
        assertEquals("BTCUSD — long, term/core", MarketBoard.pairLabel(MarketBoard.pairs(kept)[1]))
        // Holdings are stored as symbol|quantity|price|fees, with whole numbers written without a
        // decimal point.
        val h = Holding("RELIANCE", 10.0, 1800.5, 0.0)
        assertEquals("RELIANCE|10|1800.5|0", MarketBoard.holdingValue(h))
        // When read back, entries that do not parse, like TCS|x|3, and empty entries are dropped.
        assertEquals(listOf(h), MarketBoard.holdings("RELIANCE|10|1800.5|0;TCS|x|3;;"))
        assertEquals("RELIANCE: 10 at 1800.5", MarketBoard.holdingLabel(h))
    }

    @Test
    fun theAddFormsRefuseEmptyAndNonNumericFields() {
        // The symbol is trimmed and uppercased, and empty fees read as 0.
        assertEquals(Holding("TCS", 2.0, 3400.0, 0.0), MarketBoard.holding(" tcs ", "2", "3400", ""))
        assertEquals("Enter the symbol.", refusal { MarketBoard.holding("", "2", "3400", "") })
        assertEquals("The quantity must be a number above 0.", refusal { MarketBoard.holding("TCS", "two", "3400", "") })
        assertEquals("The buy price must be a number above 0.", refusal { MarketBoard.holding("TCS", "2", "0", "") })
        // Fees may be empty but not negative.
        assertEquals("The fees must be a number (or empty).", refusal { MarketBoard.holding("TCS", "2", "3400", "-1") })
        assertEquals("Type a symbol to add.", MarketBoard.watchRefusal("", emptyList()))
        // A symbol already in the list is refused; null means it may be added.
        assertEquals("TCS is already in the watchlist.", MarketBoard.watchRefusal("TCS", listOf("TCS" to "")))
        assertNull(MarketBoard.watchRefusal("TCS", emptyList()))
    }

    @Test
    fun calendarFiltersByCountryAndImpact() {
        // Builds an event whose id and title are the same text; only country and impact matter to
        // the filter.
        fun e(id: String, country: String, impact: Int) = EconEvent(id, id, country, impact, "2026-12-17", "19:00", null, null, "%")
        val all = listOf(e("a", "US", 3), e("b", "US", 2), e("c", "IN", 3))
        // All turns a filter off, High keeps impact 3 and Medium impact 2. The two filters combine
        // and keep the input order.
        assertEquals(listOf("a", "b", "c"), calendarFilter(all, "All", "All").map { it.id })
        assertEquals(listOf("a", "b"), calendarFilter(all, "US", "All").map { it.id })
        assertEquals(listOf("a", "c"), calendarFilter(all, "All", "High").map { it.id })
        assertEquals(listOf("b"), calendarFilter(all, "US", "Medium").map { it.id })
    }
}
