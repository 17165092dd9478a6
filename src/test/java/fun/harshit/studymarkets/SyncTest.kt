/*
 * Checks that key-value records sync with the server at SyncEngine.PATH while sync is on. held
 * reads what the server holds, and until polls a condition while running the main looper. The one
 * test has a record from the server pulled in, a local change sent, the token and server keys kept
 * back, nothing sent while sync is off, and the change made meanwhile sent once sync is back on.
 */
package `fun`.harshit.studymarkets

import android.os.Looper
import api.KeelHttp
import `fun`.harshit.studymarkets.sync.SyncEngine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    /** What the stand-in holds: each key with its value. */
    private fun held(): Map<String, String?> =
        Json.parseToJsonElement(KeelHttp.get(SyncEngine.PATH)).jsonArray.associate {
            // A value that is not a JSON string, such as null, reads as null.
            it.jsonObject["key"]!!.jsonPrimitive.content to it.jsonObject["value"]!!.jsonPrimitive.let { v -> if (v.isString) v.content else null }
        }

    /**
     * Each round runs the main looper so the app's posted work goes on; past ms the test fails,
     * naming what never happened.
     */
    private fun until(what: String, ms: Long = 5000, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!ok()) {
            assertTrue("never: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun recordsReachTheServerWhileSyncIsOn() {
        UiDriver.server()
        // A record sent as if from another device, which the app is expected to pull in.
        KeelHttp.post(SyncEngine.PATH, """[{"key":"mk_remind","value":"from another device","at":1}]""")
        MarketsEnv.kvPut("mk_watch", "BTCUSDT")
        // The token is stored locally and must never reach the server.
        MarketsEnv.kvPut("token", "tok-123")
        val ui = UiDriver.start()
        ui.tap("Settings")
        ui.tap("Sync with your Keel server")
        until("the watchlist sent") { held()["mk_watch"] == "BTCUSDT" }
        assertEquals("from another device", MarketsEnv.kvGet("mk_remind"))
        MarketsEnv.kvPut("mk_watch", "BTCUSDT;SOLUSDT")
        until("the change sent") { held()["mk_watch"] == "BTCUSDT;SOLUSDT" }
        // The token, the server address and the sync switch stay local.
        assertFalse(held().keys.any { it == "token" || it == "server" || it == "sync_enabled" })
        assertTrue(ui.waitFor("Sent 1 record(s)"))
        ui.tap("Sync with your Keel server")
        // The second tap turns sync off.
        assertFalse(SyncEngine.enabled)
        MarketsEnv.kvPut("mk_watch", "ETHUSDT")
        // The wait and idle give a send the chance to happen, so the unchanged value shows none
        // did.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("BTCUSDT;SOLUSDT", held()["mk_watch"])
        ui.tap("Sync with your Keel server")
        until("the change made while off sent") { held()["mk_watch"] == "ETHUSDT" }
    }
}
