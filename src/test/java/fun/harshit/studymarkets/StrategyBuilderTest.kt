/*
 * Hosts ScreenContent's strategy builder, kind 4, in a bare ComponentActivity, with run and apply
 * callbacks that record the rules JSON each receives. The one test builds two rules, close
 * crossing above 25000 fed into "Buy when all" and close below rsi(14) from the server's library
 * fed into "Sell when any", then saves, runs and applies the graph, and finally edits it and
 * discards the edit.
 */
package `fun`.harshit.studymarkets

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import app.ui.AppTheme
import app.ui.ScreenContent
import `fun`.harshit.studymarkets.ui.GNode
import `fun`.harshit.studymarkets.ui.loadDraft
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The strategy builder as a host shows it (ScreenContent kind 4): build, save, and hand to the backtest. */
@RunWith(RobolectricTestRunner::class)
class StrategyBuilderTest {
    @Test
    fun buildsAGraphFromTheLibrarySavesItAndSendsItsRulesOn() {
        // The library search goes to the in-process server.
        UiDriver.server()
        val ran = mutableListOf<JsonObject>()
        val applied = mutableListOf<JsonObject>()
        // Both callbacks keep only the rules JSON, their third argument.
        val run: (String, List<GNode>, JsonObject) -> Any = { _, _, j -> ran += j }
        val apply: (String, List<GNode>, JsonObject) -> Any = { _, _, j -> applied += j }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        @Suppress("UNCHECKED_CAST")
        activity.setContent { AppTheme { (ScreenContent("Cross", emptyList<GNode>(), {}, run, apply, 0, 4) as @Composable () -> Unit)() } }
        val ui = UiDriver(activity).apply { idle() }
        ui.tap("Run this graph")
        // Running the empty graph shows how to connect a rule instead of calling run.
        assertTrue(ui.has("Connect a Compare to Buy when all"))
        ui.tap("Add a node"); ui.tap("logic"); ui.tap("Add Compare")
        ui.tap("Add a node"); ui.tap("source"); ui.tap("Add Value")
        // Nodes are numbered in the order they appear; the first Compare added is #4, so the
        // starting graph holds #1 to #3.
        ui.tap("Price close"); ui.tap("Feed into Compare #4")
        // The Value node's default 30 is replaced with 25000.
        ui.tap("Value 30"); ui.type("30", "25000"); ui.tap("Feed into Compare #4")
        ui.tap("Compare >"); ui.tap("crosses above"); ui.tap("Feed into Buy when all #2")
        ui.tap("Add a node"); ui.tap("logic"); ui.tap("Add Compare")
        ui.tap("Price close"); ui.tap("Feed into Compare #6")
        // The second Compare is #6; its right input comes from the library search.
        ui.tap("Compare >"); ui.tap("Add a node"); ui.tap("indicator"); ui.tap("From the server's library")
        ui.type("Search the library", "rsi")
        assertTrue(ui.waitFor("Connect to Compare"))
        ui.tap("Connect to Compare"); ui.tap("<"); ui.tap("Feed into Sell when any #3")
        ui.tap("Save")
        assertTrue(ui.has("Saved Cross"))
        // Seven nodes: the three the graph starts with, two Compares, the Value and the rsi node.
        assertEquals(7, loadDraft("Cross")!!.size)
        ui.tap("Run this graph")
        // The entry holds the one rule fed into Buy when all, as left, op and right texts.
        val rule = ran.single()["entry"]!!.jsonArray.single().jsonObject
        assertEquals(listOf("close", "crosses above", "25000"), listOf("left", "op", "right").map { rule[it]!!.jsonPrimitive.content })
        val exit = ran.single()["exit"]!!.jsonArray.single().jsonObject
        assertEquals(listOf("close", "<", "rsi(14)"), listOf("left", "op", "right").map { exit[it]!!.jsonPrimitive.content })
        ui.tap("Use in backtest")
        // Use in backtest hands apply the same JSON that run got.
        assertEquals(ran.single(), applied.single())
        ui.tap("Compare crosses above"); ui.tap("Remove Compare")
        ui.tap("Discard changes")
        // Discarding the removal returns to the saved graph, whose first Compare shows again.
        assertTrue(ui.has("Back to the saved Cross"))
        assertTrue(ui.has("Compare crosses above"))
    }
}
