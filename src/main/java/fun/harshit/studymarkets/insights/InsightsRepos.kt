/*
 * Builds one cached resource per insights endpoint. Each resource pairs a route key with the
 * shared store, the fetcher, the clock and a time-to-live looked up by kind. Most endpoints go
 * through repo, whose parser turns the body into JSON before mapping it. The companion functions
 * hold the parse steps, and parseWith raises an error when the body is not JSON or the mapper
 * returns null.
 */
package `fun`.harshit.studymarkets.insights

import java.time.LocalDate
import kotlinx.serialization.json.JsonElement

/**
 * The parser casts below are unchecked, so the warnings are suppressed. The now clock defaults to
 * system milliseconds and is passed to every resource, so a fixed clock can drive expiry.
 */
@Suppress("UNCHECKED_CAST")
class InsightsRepos(private val store: ResultStore, private val fetcher: Fetcher, private val now: () -> Long = { System.currentTimeMillis() },) {
    // The raw body is turned into JSON first; a null parse result means the payload was unusable.
    private fun <T : Any> repo(key: String, kind: String, interval: String? = null, parse: (JsonElement) -> T?) = CachedResource<T>(
        key = key,
        store = store,
        fetcher = fetcher,
        parser = InsightsRepoLookup(parse, 1) as (String) -> T,
        ttlMs = InsightsPolicy.ttlMs(kind, interval),
        now = now,
    )

    // The month has a fixed key, the "month" kind and no interval for the time-to-live.
    fun month(): CachedResource<Month> = repo(InsightsRoutes.MONTH, "month", null, InsightsMappingRouter(11) as (JsonElement) -> Month?)

    // Symbols skips repo, so its parser receives the raw body string; parseSymbols shows that a
    // null result there is an error too.
    fun symbols(): CachedResource<List<SymbolInfo>> = CachedResource(
        key = InsightsRoutes.SYMBOLS,
        store = store,
        fetcher = fetcher,
        parser = InsightsMappingRouter(9) as (String) -> List<SymbolInfo>,
        ttlMs = InsightsPolicy.ttlMs("symbols"),
        now = now,
    )

    fun overview(date: String? = null): CachedResource<Overview> =
        repo(InsightsRoutes.overview(date), "overview", null, InsightsMappingRouter(10) as (JsonElement) -> Overview?)

    // The interval sets both the route's limit and the time-to-live lookup. For example, "1d" asks
    // for 260 points under its own cache key.
    fun chart(symbol: String, interval: String): CachedResource<ChartData> =
        repo(InsightsRoutes.chart(symbol, interval, InsightsRoutes.limit(interval)), "chart", interval, InsightsMappingRouter(12) as (JsonElement) -> ChartData?)

    // The date is handed to the parser too, so parseEvents can read it.
    fun events(date: String, days: Int): CachedResource<EventList> =
        repo(InsightsRoutes.events(date, days), "events", null, InsightsHistoryCallback(3, this, date) as (JsonElement) -> EventList?)

    fun event(id: String): CachedResource<EventDetail> =
        repo(InsightsRoutes.event(id), "event", null, InsightsMappingRouter(13) as (JsonElement) -> EventDetail?)

    /** The parsers' bodies; the Java lambda classes that the repos hand on call them. */
    companion object {
        /** The body as JSON, read by [parse]. */
        @JvmStatic fun parseWith(parse: (JsonElement) -> Any?, body: String): Any = InsightsParse.json(body)?.let(parse) ?: error("not parsable")

        @JvmStatic fun parseMonth(el: JsonElement): Month? = InsightsParse.month(el)

        @JvmStatic fun parseSymbols(body: String): List<SymbolInfo> = InsightsParse.symbols(InsightsParse.json(body)) ?: error("not parsable")

        @JvmStatic fun parseOverview(el: JsonElement): Overview? = InsightsParse.overview(el)

        @JvmStatic fun parseChart(el: JsonElement): ChartData? = InsightsParse.chart(el)

        // The date is read as an ISO date, such as 2024-01-31. An unreadable date becomes null
        // instead of failing the parse.
        @JvmStatic fun parseEvents(repos: InsightsRepos, date: String, el: JsonElement): EventList? =
            InsightsParse.events(el, runCatching { LocalDate.parse(date) }.getOrNull())

        @JvmStatic fun parseEvent(el: JsonElement): EventDetail? = InsightsParse.eventDetail(el)
    }
}
