package `fun`.harshit.studymarkets.data

import `fun`.harshit.studymarkets.MarketsStore
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * The app's own offline paper backend: what the server last said of each strategy, kept in the
 * "markets" store (`paper_offline`), so the Strategies tab still reads while the server is away.
 */
object PaperMock {
    /** A strategy as last built from the server's answers, with its positions and trades. */
    @Serializable
    data class Built(val strategy: PaperStrategy, val positions: List<PaperPos> = emptyList(), val trades: List<PaperTrade> = emptyList())

    private const val KEY = "paper_offline"

    /** The offline backend, read back from the store. */
    @JvmStatic fun createMock(): MutableList<Built> =
        runCatching { MarketsStore.json.decodeFromString<List<Built>>(MarketsStore.kvGet(KEY)!!) }.getOrDefault(emptyList()).toMutableList()

    @JvmStatic fun matchesId(id: String, built: Built): Boolean = built.strategy.id == id

    /** Keeps the listed strategies, dropping those the server no longer has. */
    fun keep(mock: MutableList<Built>, list: List<PaperStrategy>) = save(mock) {
        val old = mock.toList()
        mock.clear()
        list.forEach { s ->
            val was = old.firstOrNull { matchesId(s.id, it) }
            mock += was?.copy(strategy = s.copy(equity = was.strategy.equity, hold = was.strategy.hold, marks = was.strategy.marks)) ?: Built(s)
        }
    }

    /** Keeps one strategy's latest state; a detail keeps its curves, a listing only its fields. */
    fun keep(mock: MutableList<Built>, s: PaperStrategy) = save(mock) {
        val i = mock.indexOfFirst { matchesId(s.id, it) }
        if (i < 0) mock += Built(s) else mock[i] = mock[i].copy(strategy = s)
    }

    fun keep(mock: MutableList<Built>, id: String, positions: List<PaperPos>? = null, trades: List<PaperTrade>? = null) = save(mock) {
        val i = mock.indexOfFirst { matchesId(id, it) }
        if (i >= 0) mock[i] = mock[i].copy(positions = positions ?: mock[i].positions, trades = trades ?: mock[i].trades)
    }

    private fun save(mock: MutableList<Built>, change: () -> Unit) = synchronized(mock) {
        change()
        MarketsStore.kvPut(KEY, MarketsStore.json.encodeToString(mock.toList()))
    }
}
