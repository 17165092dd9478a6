package `fun`.harshit.studymarkets.sync

import `fun`.harshit.studymarkets.MarketsEnv

// TODO(#12): the engine itself (executor, client, save, saveAll, ...).
object SyncEngine {
    /** Whether sync is on; off until the user turns it on. */
    val enabled: Boolean get() = MarketsEnv.kvGet("sync_enabled") == "1"
}
