/*
 * Checks the backup format both through the Settings screen and through MarketsBackup directly.
 * Export writes a file through the document picker, which must verify, count its contents and
 * carry no credential values. verify is fed a good wrapped backup and six single-field edits of
 * it, each of which must be refused with its own reason. payload is checked for dropping
 * credential-named keys and redacting credential values inside URLs and JSON text.
 */
package `fun`.harshit.studymarkets

import `fun`.harshit.studymarkets.handover.MarketsBackup
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @Test
    fun exportedBackupVerifiesAndLeavesOutCredentials() {
        // Two watchlist symbols separated by ';', which is why the count below is 2.
        MarketsEnv.kvPut("mk_watch", "BTCUSDT;ETHUSDT")
        MarketsEnv.kvPut("token", "tok-123")
        MarketsEnv.kvPut("feed", "https://x.test/q?apikey=key-456&s=1")
        // One file in the plot folder gives plotFiles 1.
        File(MarketsEnv.app.filesDir, "plot").apply { mkdirs() }.resolve("prices.csv").writeText("t,v\n1,2\n")
        val ui = UiDriver.start()
        ui.tap("Settings")
        assertTrue(ui.scroll("Save backup file"))
        ui.tap("Save backup file")
        val file = ui.pickDocument(MarketsEnv.app.cacheDir)!!
        assertTrue(file.name.startsWith("keelmarkets-backup-"))
        val text = file.readText()
        val checked = MarketsBackup.verify(text)
        assertTrue(checked.reason, checked.ok)
        assertEquals(2, checked.counts["watchlist"])
        assertEquals(1, checked.counts["plotFiles"])
        // Neither the token nor the apikey value from the feed URL may appear anywhere in the
        // exported text.
        assertFalse(text.contains("tok-123") || text.contains("key-456"))
        // The screen shows the first 12 characters of the SHA-256 of the payload's JSON text.
        assertTrue(ui.has("Saved. Checksum ${MarketsBackup.sha256(checked.payload.toString()).take(12)}, 2 watchlist items"))
        assertTrue(ui.has("Last backup: "))
    }

    @Test
    fun verifyRefusesSixWays() {
        val (p, _) = MarketsBackup.payload(mapOf("mk_watch" to "A;B"), emptyMap())
        val good = MarketsBackup.wrap(p, 1L, "t")
        // Each edit copies the good backup into a fresh map, so every case changes exactly one
        // field of an otherwise valid file.
        fun edit(f: (MutableMap<String, JsonElement>) -> Unit) = JsonObject(good.toMutableMap().also(f)).toString()
        assertTrue(MarketsBackup.verify(good.toString()).ok)
        listOf(
            "{cut" to "Not valid JSON",
            edit { it["format"] = JsonPrimitive("other") } to "Not a Keel Markets backup",
            edit { it["version"] = JsonPrimitive(2) } to "Backup format v2 is not understood",
            edit { it.remove("payload") } to "The backup has no data",
            edit { it["payload"] = JsonObject(p + ("droppedKeys" to JsonPrimitive(7))) } to "The checksum does not match",
            edit { it["counts"] = JsonObject(good["counts"]!!.jsonObject + ("watchlist" to JsonPrimitive(5))) } to
                "The counts do not match the data (watchlist)",
        ).forEach { (text, reason) ->
            val c = MarketsBackup.verify(text)
            assertFalse(reason, c.ok)
            assertTrue(c.reason, c.reason.startsWith(reason))
        }
    }

    @Test
    fun credentialKeysAreDroppedAndValuesRedacted() {
        val (p, changed) = MarketsBackup.payload(
            mapOf(
                "api_key" to "a", "SessionToken" to "b", "mk_port" to "BTC:1",
                "layout" to """{"name":"x","headers":{"h":"v"},"token":"","url":"https://s/a?sig=zz&n=1"}""",
                "link" to "https://s/p?token=t1&key=k1&x=2",
            ),
            emptyMap(),
        )
        val kv = p["kv"]!!.jsonObject
        // Keys named like credentials are removed whatever their case, leaving three of the five.
        assertEquals(setOf("layout", "link", "mk_port"), kv.keys)
        assertEquals(2, p["droppedKeys"]!!.jsonPrimitive.content.toInt())
        assertEquals("https://s/p?token=redacted&key=redacted&x=2", kv["link"]!!.jsonPrimitive.content)
        assertEquals(
            """{"name":"x","headers":"","token":"","url":"https://s/a?sig=redacted&n=1"}""",
            kv["layout"]!!.jsonPrimitive.content,
        )
        // The test fixes the count of changes payload reports for this input at 5.
        assertEquals(5, changed)
    }
}
