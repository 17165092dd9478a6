package `fun`.harshit.studymarkets.insights

import java.util.Locale

/** The assets to pick from: the brief's assets with their figures, then the rest of the catalogue. */
object AssetList {
    /** One asset under its group; the rows of a group come together. */
    data class Row(val groupId: String, val asset: Asset)

    fun fromSymbols(symbols: List<SymbolInfo>?, overview: Overview?): List<Row> {
        val rows = LinkedHashMap<String, Row>()
        overview?.groups?.let(GroupMeta::sorted)?.forEach { g -> g.assets.forEach { a -> rows.putIfAbsent(a.symbol, Row(g.id, a)) } }
        symbols?.forEach { s ->
            rows.putIfAbsent(s.id, Row(s.group, Asset(s.id, s.name, null, null, null, null, null, null, emptyList(), emptyList())))
        }
        return rows.values.groupBy { it.groupId }.toList().sortedWith(compareBy({ GroupMeta.rank(it.first) }, { GroupMeta.title(it.first) }))
            .flatMap { it.second }
    }

    /** The symbol's intervals among [defaults], in that order; [defaults] when it names none of them. */
    fun intervalsFor(symbols: List<SymbolInfo>?, symbol: String, defaults: List<String>): List<String> {
        val own = symbols?.firstOrNull { it.id == symbol }?.intervals.orEmpty()
        return defaults.filter { it in own }.ifEmpty { defaults }
    }

    fun filter(rows: List<Row>, query: String): List<Row> {
        val q = query.trim().lowercase(Locale.ROOT)
        if (q.isEmpty()) return rows
        return rows.filter { q in it.asset.symbol.lowercase(Locale.ROOT) || q in it.asset.name.lowercase(Locale.ROOT) }
    }

    /** e.g. "Nifty 50, 24,512.35, +0.42% today". */
    fun summaryLine(a: Asset): String =
        listOfNotNull(a.name, a.last?.let(Fmt::price), a.change1d?.let { Fmt.pct(it) + " today" }).joinToString(", ")

    @JvmStatic fun symbolOf(s: SymbolInfo): String = s.id

    @JvmStatic fun nameOf(s: SymbolInfo): String = s.name
}
