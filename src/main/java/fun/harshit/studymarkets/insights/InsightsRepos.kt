package `fun`.harshit.studymarkets.insights

import `fun`.harshit.studymarkets.insights.CachedResource
import `fun`.harshit.studymarkets.insights.Fetcher
import `fun`.harshit.studymarkets.insights.ResultStore
import java.time.LocalDate
import kotlinx.serialization.json.JsonElement

/**
 * Each resource is cached under its request route, so every distinct date, symbol or interval gets
 * its own store entry.
 */
class InsightsRepos(private val store: ResultStore, private val fetcher: Fetcher, private val now: () -> Long = { System.currentTimeMillis() },) {
    // The raw body is turned into JSON first; a null parse result means the payload was unusable.
    private fun <T : Any> repo(key: String, route: String, interval: String? = null, parse: (JsonElement) -> T?) = CachedResource<T>(
        key = key,
        store = store,
        fetcher = fetcher,
        parser = { body: String -> InsightsParse.json(body)?.let(parse) ?: error("not parsable") },
        ttlMs = InsightsPolicy.ttlMs(route, interval),
        now = now,
    )

    // This key equals InsightsRoutes.MONTH.
    fun month(): CachedResource<Month> = repo("/actions/markets/insights/month", "month", null) { monthElement(it) }

    // Built directly because the parser takes the raw body; a null symbol list still fails through
    // error, and the TTL lookup passes no interval.
    fun symbols(): CachedResource<List<SymbolInfo>> = CachedResource(
        key = InsightsRoutes.SYMBOLS,
        store = store,
        fetcher = fetcher,
        parser = { body: String -> symbolsOf(body) },
        ttlMs = InsightsPolicy.ttlMs("symbols"),
        now = now,
    )

    fun overview(date: String? = null): CachedResource<Overview> =
        repo(InsightsRoutes.overview(date), "overview", null) { overviewElement(it) }

    // Both the limit and the TTL depend on interval; "1d" requests limit=260, any other interval
    // 240.
    fun chart(symbol: String, interval: String): CachedResource<ChartData> =
        repo(InsightsRoutes.chart(symbol, interval, InsightsRoutes.limit(interval)), "chart", interval) {
            chartElement(it)
        }

    fun events(date: String, days: Int): CachedResource<EventList> =
        repo(InsightsRoutes.events(date, days), "events", null) { eventsOf(it, date) }

    fun event(id: String): CachedResource<EventDetail> =
        repo(InsightsRoutes.event(id), "event", null) { eventElement(it) }

    private companion object {
        fun monthElement(el: JsonElement): Month? = InsightsParse.month(el)

        fun symbolsOf(body: String): List<SymbolInfo> = InsightsParse.symbols(InsightsParse.json(body)) ?: error("not parsable")

        fun overviewElement(el: JsonElement): Overview? = InsightsParse.overview(el)

        fun chartElement(el: JsonElement): ChartData? = InsightsParse.chart(el)

        /**
         * A date that LocalDate.parse rejects does not fail the load; the parser receives null
         * instead.
         */
        fun eventsOf(el: JsonElement, date: String): EventList? = InsightsParse.events(el, runCatching { LocalDate.parse(date) }.getOrNull())

        fun eventElement(el: JsonElement): EventDetail? = InsightsParse.eventDetail(el)
    }
}
