/*
 * Checks how the handover pause, the sync setting and the owner's kill switch drive NetworkGate
 * and Handover.liveBlocked. The gate is closed whenever the app is paused or sync is off, KeelHttp
 * refuses calls while it is closed, and applyOnStart or the app's onCreate reapply the rule at
 * start. The last test walks all four pause and sync combinations.
 */
package `fun`.harshit.studymarkets

import api.KeelHttp
import `fun`.harshit.studymarkets.handover.Handover
import network.NetworkGate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class HandoverTest {
    /**
     * NetworkGate is a process-wide object, so its flag is cleared after each test rather than
     * left for the next.
     */
    @After
    fun openGate() { NetworkGate.blocked = false }

    @Test
    fun pauseWarnsBlocksTheNetworkAndHoldsAtTheNextStart() {
        UiDriver.server()
        MarketsEnv.kvPut("sync_enabled", "1")
        Handover.paused = true
        val ui = UiDriver.start()
        assertTrue(ui.has("which has taken over"))
        ui.tap("Settings")
        assertTrue(ui.scroll("going live is blocked here whatever this switch says"))
        val refused = runCatching { KeelHttp.get("/actions/markets/sync") }.exceptionOrNull()
        assertTrue(refused is IOException && refused.message!!.contains("paused"))
        NetworkGate.blocked = false
        // Rerunning the app's onCreate while still paused closes the gate again, as a new start
        // would.
        MarketsEnv.app.onCreate()
        assertTrue(NetworkGate.blocked)
        Handover.paused = false
        assertFalse(NetworkGate.blocked)
        KeelHttp.get("/actions/markets/sync")
    }

    @Test
    fun killSwitchBlocksGoingLive() {
        val ui = UiDriver.start()
        ui.tap("Settings")
        assertTrue(ui.scroll("Block going live"))
        assertFalse(Handover.liveBlocked)
        ui.tap("Block going live")
        assertTrue(Handover.ownerKill && Handover.liveBlocked)
        ui.tap("Block going live")
        assertFalse(Handover.liveBlocked)
    }

    @Test
    fun gateIsBlockedWhilePausedOrWhileSyncIsOff() {
        for (paused in listOf(false, true)) for (sync in listOf(false, true)) {
            MarketsEnv.kvPut("sync_enabled", if (sync) "1" else "0")
            Handover.paused = paused
            // The gate is closed in every combination but paused false with sync on.
            assertEquals("paused=$paused sync=$sync", paused || !sync, NetworkGate.blocked)
            Handover.ownerKill = false
            assertEquals(paused, Handover.liveBlocked)
        }
        Handover.paused = false
        NetworkGate.blocked = false
        // The loop's last pass left sync on, so with the pause cleared applyOnStart leaves the
        // gate open.
        Handover.applyOnStart()
        assertFalse(NetworkGate.blocked)
        // The owner's kill switch alone is enough to block going live.
        Handover.ownerKill = true
        assertTrue(Handover.liveBlocked)
    }
}
