package `fun`.harshit.studymarkets.handover

import android.content.Context

import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.sync.SyncEngine

import network.NetworkGate

/**
 * Central handover state.
 *
 * Markets can be stopped two ways:
 *  - locally, by pausing (`paused`)
 *  - by the owner's kill flag (`owner_kill`)
 *
 * Either one blocks live use.
 */
object Handover {

    /**
     * Preferences are looked up on every access, so each getter reads the stored value rather than
     * a cached copy.
     */
    private fun sp() = MarketsEnv.app.getSharedPreferences("markets_handover", Context.MODE_PRIVATE)

    /** True while Markets must not run live. */
    val liveBlocked: Boolean get() = paused || ownerKill

    /** The owner's kill flag, stored under `owner_kill`. */
    var ownerKill: Boolean
        get() = runCatching { sp().getBoolean("owner_kill", false) }.getOrDefault(false)
        set(v) { sp().edit().putBoolean("owner_kill", v).apply() }

    /** Local pause: true only while the owner has chosen to pause. */
    var paused: Boolean
        get() = runCatching { sp().getBoolean("paused", false) }.getOrDefault(false)
        set(v) {
            // The flag and `paused_at` are committed in one edit, so `pausedAt()` falls back to 0
            // as soon as the pause is lifted.
            val e = sp().edit().putBoolean("paused", v)
            // Record when the pause began.
            if (v) e.putLong("paused_at", System.currentTimeMillis()) else e.remove("paused_at")
            e.apply()
            // Block the network while paused or while sync is off.
            runCatching { NetworkGate.blocked = v || !SyncEngine.enabled }
        }

    /** When the current pause began; 0 when not paused. */
    fun pausedAt(): Long =
        runCatching { sp().getLong("paused_at", 0L) }.getOrDefault(0L)

    /** Re-applied on process start so a paused app starts with the network blocked. */
    fun applyOnStart() {
        // This only ever sets the gate. A start without a pause leaves the gate as it is; the
        // `paused` setter is what clears it.
        if (paused) runCatching { NetworkGate.blocked = true }
    }
}
