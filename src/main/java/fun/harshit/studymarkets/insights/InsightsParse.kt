/*
 * Turns loosely shaped backend JSON into the model types Overview, Answer, Month, EventList,
 * EventDetail, ChartData and the SymbolInfo list. Callers parse text with json and pass the
 * element to a top-level reader, which returns null when the root has the wrong shape and
 * otherwise builds nested models through shared readers. Most coercion rules live in number,
 * confidence, fig, importance and eventTime. Nested items that lack a required field are dropped
 * through mapNotNull, so one bad entry does not fail the whole payload. The object holds no state,
 * and times without an offset are read in IST.
 */
package `fun`.harshit.studymarkets.insights

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime

/**
 * Maps backend JSON payloads onto model types. Everything tolerates missing
 * optional fields.
 */
internal object InsightsParse {

    /**
     * Malformed text gives null instead of throwing, and every top-level reader accepts that null
     * and returns null in turn.
     */
    fun json(text: String): JsonElement? =
        runCatching { Json.parseToJsonElement(text) }.getOrNull()

    // ---- primitives -------------------------------------------------------

    // Numeric-string tolerance: handles " 1.40 " / "2,450" / "1.2M" / "3K" / "4B" / "5T"
    // / "45.5%" / unicode minus.
    fun number(p: JsonPrimitive): Double? {
        // A JSON number, or a string that already holds a plain number, is used directly; NaN and
        // infinite values become null.
        p.doubleOrNull?.let { return it.takeIf { v -> v.isFinite() } }
        // A JSON null has no content, so it stops here.
        val raw = p.contentOrNull ?: return null
        val s0 = raw.trim()
        if (s0.isEmpty()) return null
        // Separators and percent signs are removed and the unicode minus becomes ASCII, so "2,450"
        // gives 2450.0 and "45.5%" gives 45.5, not 0.455.
        val s = s0.replace(",", "").replace("%", "").replace("\u2212", "-").trim()
        // A trailing K, M, B or T in either case scales the rest: "1.2M" becomes 1.2 × 1e6 =
        // 1,200,000, and "3k" becomes 3000.0.
        val mult = when (s.lastOrNull()?.uppercaseChar()) {
            'K' -> 1e3; 'M' -> 1e6; 'B' -> 1e9; 'T' -> 1e12; else -> 1.0
        }
        val body = if (mult != 1.0) s.dropLast(1) else s
        // If the part before the suffix is not a number, as with a lone "M" or "abc", the result
        // is null.
        return body.toDoubleOrNull()?.times(mult)?.takeIf { it.isFinite() }
    }

    // ---- meta -------------------------------------------------------------

    fun meta(o: JsonObject): Meta = Meta(
        dataAsOf = str(o, "data_as_of", "dataAsOf"),
        generatedAt = str(o, "generated_at", "generatedAt"),
        attribution = str(o, "attribution"),
        caveats = strs(o, "caveats"),
    )

    // ---- Overview ---------------------------------------------------------

    fun overview(e: JsonElement?): Overview? {
        val root = asObj(e) ?: return null
        // regime may be an object or a bare string. A string becomes a Regime with that name and
        // no confidence or evidence. An object without name or label is named "Unclear".
        val regime = asObj(root["regime"])?.let { r ->
            Regime(
                name = str(r, "name", "label") ?: "Unclear",
                confidence = confidence(r["confidence"]),
                evidence = strs(r, "evidence"),
            )
        } ?: prim(root["regime"])?.contentOrNull?.let { Regime(it, null, emptyList()) }
        // Groups without an id are dropped. The title falls back to GroupMeta.title for that id,
        // and bias is lowercased so later comparisons need not handle case.
        val groups = objs(root, "groups").mapNotNull { g ->
            val id = str(g, "id") ?: return@mapNotNull null
            Group(
                id = id,
                title = str(g, "title", "name") ?: GroupMeta.title(id),
                summary = str(g, "summary"),
                bias = str(g, "bias")?.lowercase(),
                confidence = confidence(g["confidence"]),
                assets = objs(g, "assets").mapNotNull(::asset),
            )
        }
        // Opportunities and risks share the scenario reader, so both accept the same key spellings
        // and are never filtered out.
        return Overview(
            date = str(root, "date"),
            headline = str(root, "headline"),
            regime = regime,
            groups = groups,
            opportunities = objs(root, "opportunities").map(::scenario),
            risks = objs(root, "risks").map(::scenario),
            eventsToday = strs(root, "events_today", "eventsToday"),
            studies = studies(root),
            trace = trace(root),
            meta = meta(root),
        )
    }

    /**
     * Reads a confidence from a number or a word. An empty or blank string gives null, and so does
     * a value that is neither a number nor text.
     */
    fun confidence(e: JsonElement?): Confidence? {
        val p = prim(e) ?: return null
        // A number above 1 is taken as a percentage: 72 gives 0.72, while 0.6 stays 0.6. The
        // result is clamped, so 150 gives 1.0 and -0.2 gives 0.0, with no label. Otherwise the
        // lowercased word becomes the label: "High" gives 0.8 with label "high", and an unknown
        // word such as "elevated" keeps its label with a null value.
        return number(p)?.let { v ->
            Confidence((if (v > 1.0) v / 100.0 else v).coerceIn(0.0, 1.0), null)
        } ?: p.contentOrNull?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }?.let { s ->
            Confidence(
                value = when (s) {
                    "high", "strong" -> 0.8
                    "medium", "mid", "moderate" -> 0.5
                    "low", "weak" -> 0.25
                    else -> null
                },
                label = s,
            )
        }
    }

    /**
     * An asset must have a symbol, and its name falls back to that symbol. Support and resistance
     * are sorted ascending whatever their input order.
     */
    private fun asset(a: JsonObject): Asset? {
        val sym = str(a, "symbol") ?: return null
        return Asset(
            symbol = sym,
            name = str(a, "name") ?: sym,
            last = num(a, "last", "price"),
            change1d = num(a, "change_1d"),
            change5d = num(a, "change_5d"),
            change1m = num(a, "change_1m"),
            rsi = num(a, "rsi14", "rsi"),
            trend = str(a, "trend")?.lowercase(),
            support = doubles(a, "support").sorted(),
            resistance = doubles(a, "resistance").sorted(),
        )
    }

    /**
     * Every field is optional, so a scenario object is never dropped; an untitled one is called
     * "Scenario".
     */
    private fun scenario(o: JsonObject) = Scenario(
        title = str(o, "title", "name") ?: "Scenario",
        text = str(o, "scenario", "text", "description"),
        evidence = strs(o, "evidence"),
        invalidation = str(o, "invalidation", "invalidated_by"),
        confidence = confidence(o["confidence"]),
    )

    // ---- studies ----------------------------------------------------------

    private fun studies(o: JsonObject): List<Study> = objs(o, "studies").map(::study)

    /**
     * Values come from chart_series, else series, in one of four shapes. These are an array of
     * bare numbers, an array of objects with y/value/v, an array of [label, value] pairs, or an
     * object holding a y or values array. Elements whose value does not parse are skipped
     * entirely.
     */
    fun study(o: JsonObject): Study {
        val seriesEl = o["chart_series"] ?: o["series"]
        val values = ArrayList<Double>()
        val labels = ArrayList<String>()
        when (seriesEl) {
            is JsonArray -> for (el in seriesEl) {
                val pp = prim(el)
                // A bare number adds a value but no label.
                if (pp != null) { number(pp)?.let { values.add(it) }; continue }
                val obj = asObj(el)
                if (obj != null) {
                    val v = num(obj, "y", "value", "v")
                    // An object adds its label from x, label or t, and uses "" when none is
                    // present.
                    if (v != null) { values.add(v); labels.add(str(obj, "x", "label", "t") ?: "") }
                    continue
                }
                val pair = asArr(el)
                // Only the first two items of a pair are read, so [label, value, extra] still
                // counts; the label can be any primitive's text.
                if (pair != null && pair.size >= 2) {
                    val v = prim(pair[1])?.let(::number)
                    if (v != null) { values.add(v); labels.add(prim(pair[0])?.contentOrNull ?: "") }
                }
            }
            is JsonObject -> {
                // The object form reads values only, so xLabels stays empty.
                asArr(seriesEl["y"] ?: seriesEl["values"])?.forEach { el ->
                    prim(el)?.let(::number)?.let { values.add(it) }
                }
            }
            else -> {}
        }
        // id falls back to the title and then to an empty string, and n also accepts sample_size.
        return Study(
            id = str(o, "id") ?: str(o, "title") ?: "",
            title = str(o, "title", "name") ?: "Study",
            definition = str(o, "definition", "description"),
            n = int(o, "n", "sample_size"),
            period = str(o, "period", "sample_period"),
            resultText = resultText(o["result"]),
            series = values,
            xLabels = labels,
        )
    }

    // result may be a pre-formatted string, a small object or an array → flatten to text.
    private fun resultText(e: JsonElement?): String? = when (e) {
        // An object with text, summary or label uses that field. Otherwise, of its first four
        // entries, the primitive ones become "key value" pairs with underscores turned into
        // spaces, so {"hit_rate": 0.62, "n": 40} gives "hit rate 0.62, n 40". An array joins its
        // primitive items, and an empty outcome becomes null.
        null, JsonNull -> null
        is JsonPrimitive -> e.contentOrNull
        is JsonObject -> str(e, "text", "summary", "label") ?: e.entries.take(4)
            .mapNotNull { (k, v) -> prim(v)?.contentOrNull?.let { "${k.replace('_', ' ')} $it" } }
            .joinToString(", ").ifBlank { null }
        is JsonArray -> e.mapNotNull { prim(it)?.contentOrNull }.joinToString(", ").ifBlank { null }
    }

    /**
     * The steps come from trace, else agent_trace; anything that is not an array gives an empty
     * list.
     */
    private fun trace(o: JsonObject): List<TraceStep> =
        (asArr(o["trace"] ?: o["agent_trace"]))?.mapNotNull { el ->
            val p = prim(el)
            // A bare string is a step with no tool name.
            if (p != null) return@mapNotNull p.contentOrNull?.let { TraceStep(null, it) }
            val obj = asObj(el) ?: return@mapNotNull null
            // An object with no text-like field falls back to its tool as the summary, and is
            // dropped when it has neither.
            val summary = str(obj, "text", "summary", "result", "note")
                ?: str(obj, "tool") ?: return@mapNotNull null
            TraceStep(str(obj, "tool", "name"), summary)
        } ?: emptyList()

    // ---- Answer -----------------------------------------------------------

    fun answer(e: JsonElement?, question: String, id: String, askedAt: Long): Answer? {
        val root = asObj(e) ?: return null
        // Status words fold onto four states: queued, failed, done and running. A missing or empty
        // status counts as done when answer or text is already present, and as running otherwise.
        // Any unrecognised word also means running.
        val status = when (str(root, "status", "state")?.lowercase().orEmpty()) {
            "queued", "pending" -> "queued"
            "failed", "error", "cancelled" -> "failed"
            "done", "success", "complete", "completed", "finished", "ok" -> "done"
            "" -> if (str(root, "answer", "text") != null) "done" else "running"
            else -> "running"
        }
        // The payload may be nested under result or sit at the root. Fields are read from result
        // first, and text also falls back to the root.
        val result = asObj(root["result"]) ?: root
        // jobId prefers the server's id over the one passed in. error is kept only when status is
        // failed, so a message on a running job is ignored.
        return Answer(
            jobId = str(root, "id", "job_id") ?: id,
            question = question,
            status = status,
            text = str(result, "answer", "text") ?: str(root, "answer", "text"),
            evidence = strs(result, "evidence"),
            studies = objs(result, "studies").map(::study),
            chartSeries = doubles(result, "chart_series", "series"),
            createdAtMs = askedAt,
            error = str(root, "error", "message").takeIf { status == "failed" },
        )
    }

    // ---- Month ------------------------------------------------------------

    fun month(e: JsonElement?): Month? {
        val root = asObj(e) ?: return null
        return Month(
            from = str(root, "from"),
            to = str(root, "to"),
            regimeTimeline = items(root, "regime_timeline").mapNotNull { el ->
                val obj = asObj(el) ?: return@mapNotNull null
                // Timeline days without a date are dropped, and a missing regime name becomes
                // "Unclear". The sort is on the date string, which is chronological for
                // zero-padded dates such as ISO ones.
                val date = str(obj, "date") ?: return@mapNotNull null
                RegimeDay(date, str(obj, "regime", "name") ?: "Unclear")
            }.sortedBy { it.date },
            best = items(root, "best").mapNotNull(::line),
            worst = items(root, "worst").mapNotNull(::line),
            keyEvents = items(root, "key_events").mapNotNull(::line),
            levelsToWatch = items(root, "levels_to_watch").mapNotNull(::line),
            studies = studies(root),
            meta = meta(root),
        )
    }

    /**
     * A line is either a non-blank bare string, used as the name with no other fields, or an
     * object that must carry a name-like key.
     */
    private fun line(e: JsonElement?): MonthLine? {
        prim(e)?.contentOrNull?.takeIf { it.isNotBlank() }?.let {
            return MonthLine(name = it, detail = null, changePct = null, dir = null)
        }
        val o = asObj(e) ?: return null
        // changePct also accepts price, level and value keys, so for levels to watch it can hold a
        // price level rather than a percentage.
        return MonthLine(
            name = str(o, "name", "title", "symbol", "asset") ?: return null,
            detail = str(o, "note", "detail", "summary", "reaction", "text", "date"),
            changePct = num(o, "change_pct", "change", "return", "price", "level", "value"),
            dir = str(o, "type", "kind", "importance"),
        )
    }

    // ---- events -----------------------------------------------------------

    // Job id from a start response: the object's id, else a bare primitive id.
    fun jobStart(e: JsonElement?): String? =
        asObj(e)?.let { str(it, "id", "job_id", "jobId") } ?: prim(e)?.contentOrNull

    fun events(e: JsonElement?, day: LocalDate? = null): EventList? {
        // A bare array is wrapped as {"events": array} so one path handles both shapes. The meta
        // is then read from that wrapper. day is passed to each event as its fallback date.
        val root = asObj(e) ?: asArr(e)?.let { JsonObject(mapOf("events" to it)) } ?: return null
        return EventList(
            events = objs(root, "events").mapNotNull { event(it, day) },
            meta = meta(root),
        )
    }

    /** [day] is used when `date` is missing or unparseable; a time-only `time_ist` ("HH:MM") is stamped onto that date. */
    fun event(o: JsonObject, day: LocalDate? = null): EventItem? {
        // An event without a title or name is dropped, and the title serves as the id when id is
        // missing.
        val title = str(o, "title", "name") ?: return null
        val dateStr = str(o, "date")
        val timeIst = str(o, "time_ist", "time")
        // Only the first ten characters are parsed, so a full ISO datetime in date still yields
        // its calendar day. An unparseable or missing date falls back to day.
        val baseDate = dateStr?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: day
        val (epochMs, hhmmIst) = eventTime(timeIst, baseDate)

        // Reminder flags accept both h1/1h and m5/5m spellings; a non-object reminders value
        // leaves reminders null.
        val reminders = (o["reminders"] as? JsonObject)?.let {
            Reminders(enabled1h = flag(it, "h1", "1h"), enabled5m = flag(it, "m5", "5m"))
        }
        val playbook = (o["playbook"] as? JsonObject)?.let {
            Playbook(
                aboveForecast = str(it, "above", "above_forecast"),
                belowForecast = str(it, "below", "below_forecast"),
                indiaLink = str(it, "india_link"),
            )
        }
        // beat and miss may each be an object with a count n plus reaction numbers, or a bare
        // number. For {"n": 8, "pct": 0.4}, nBeat is 8 and beat is {pct=0.4}. For a bare 12, nBeat
        // is 12 and beat is an empty map.
        val observed = (o["observed"] as? JsonObject)?.let { obs ->
            val beatSamples = asObj(obs["beat"])?.let { int(it, "n") }
                ?: prim(obs["beat"])?.let(::number)?.toInt()
            val missSamples = asObj(obs["miss"])?.let { int(it, "n") }
                ?: prim(obs["miss"])?.let(::number)?.toInt()
            Observed(n = int(obs, "n"), beat = reactions(obs["beat"]), miss = reactions(obs["miss"]), nBeat = beatSamples, nMiss = missSamples)
        }
        // forecastDerived is true only when the flag reads as true; a missing or unreadable field
        // means false.
        return EventItem(
            id = str(o, "id") ?: title,
            date = dateStr,
            timeIstMs = epochMs,
            timeIstHhmm = hhmmIst,
            country = str(o, "country"),
            title = title,
            importance = importance(o["importance"]),
            previous = fig(o["previous"]),
            forecast = fig(o["forecast"]),
            actual = fig(o["actual"]),
            unit = str(o, "unit"),
            reminders = reminders,
            playbook = playbook,
            observed = observed,
            forecastDerived = flag(o, "forecast_is_derived") == true,
        )
    }

    /**
     * `time_ist` may be an ISO offset datetime, a naive datetime (taken as IST), or a
     * bare "HH:MM" stamped onto [day]. Returns (epoch ms, "HH:MM" in IST for display);
     * anything else comes back truncated with no epoch.
     */
    fun eventTime(timeIst: String?, day: LocalDate?): Pair<Long?, String?> {
        // Null, empty or blank input gives neither an epoch nor a display time.
        val s = timeIst?.trim()?.takeIf { it.isNotEmpty() } ?: return null to null
        // An offset datetime keeps its own instant; the display time is that instant converted to
        // IST and cut to HH:MM.
        runCatching { OffsetDateTime.parse(s) }.getOrNull()?.let { odt ->
            return odt.toInstant().toEpochMilli() to
                odt.atZoneSameInstant(IST).toLocalTime().toString().take(5)
        }
        // A space between date and time is turned into T, and the naive datetime is read as IST.
        runCatching { LocalDateTime.parse(s.replace(' ', 'T')) }.getOrNull()?.let { ldt ->
            return ldt.atZone(IST).toInstant().toEpochMilli() to ldt.toLocalTime().toString().take(5)
        }
        // The pattern is anchored only at the start, so "18:30 IST" or "9:05 pm" still match their
        // leading clock time; any am/pm text is ignored.
        val m = Regex("""^(\d{1,2}):(\d{2})""").find(s)
        if (m != null && day != null) {
            // Out-of-range parts are clamped, not rejected: "25:75" becomes 23:59, and "9:05" is
            // shown as "09:05".
            val time = LocalTime.of(m.groupValues[1].toInt().coerceIn(0, 23), m.groupValues[2].toInt().coerceIn(0, 59))
            val ms = LocalDateTime.of(day, time).atZone(IST).toInstant().toEpochMilli()
            return ms to time.toString()
        }
        // Without a usable day, or when no clock time is found, only a display string of at most
        // eight characters is returned.
        return null to s.take(8)
    }

    /**
     * Keeps the raw text for display alongside its parsed number. "2.5%" gives text "2.5%", value
     * 2.5 and isStr true, while a JSON null gives no Fig.
     */
    private fun fig(e: JsonElement?): Fig? {
        val p = prim(e) ?: return null
        val text = p.contentOrNull ?: return null
        return Fig(text = text, value = number(p), isStr = p.isString)
    }

    /**
     * Importance is always 1 to 3. Numbers and numeric strings are truncated and clamped, so 5
     * gives 3 and 0 gives 1. high and red map to 3 and medium-like words to 2. Anything else,
     * including a missing value, maps to 1.
     */
    fun importance(e: JsonElement?): Int {
        val p = prim(e) ?: return 1
        number(p)?.let { return it.toInt().coerceIn(1, 3) }
        return when (p.contentOrNull?.lowercase()) {
            "high", "red" -> 3
            "medium", "moderate", "med", "orange" -> 2
            else -> 1
        }
    }

    fun epochMs(p: JsonPrimitive?): Long? {
        if (p == null) return null
        // Values below 1e11 are treated as epoch seconds, so 1700000000 becomes 1700000000000 ms;
        // larger values are already milliseconds. Numeric strings take this path too, and
        // fractions are truncated.
        p.doubleOrNull?.let { n -> return (if (n < 1e11) n * 1000 else n).toLong() } // s or ms
        // Text that is not a number goes to isoToMs.
        return p.contentOrNull?.let(::isoToMs)
    }

    // ISO offset datetime, else a naive datetime in IST, else a date at IST midnight.
    fun isoToMs(s: String): Long? =
        runCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }.getOrNull()
            ?: runCatching {
                // The trimmed text, with a space turned into T, is tried as a naive datetime in
                // IST.
                LocalDateTime.parse(s.trim().replace(' ', 'T')).atZone(IST).toInstant().toEpochMilli()
            }.getOrNull()
            ?: runCatching {
                // Last, the first ten characters are tried as a date, taken at the start of that
                // day in IST.
                LocalDate.parse(s.trim().take(10)).atStartOfDay(IST).toInstant().toEpochMilli()
            }.getOrNull()

    // ---- chart ------------------------------------------------------------

    fun chart(e: JsonElement?): ChartData? {
        val root = asObj(e) ?: return null
        // A candle missing its time or any of open, high, low or close is dropped, and volume
        // defaults to 0.0. The result is sorted by time, so input order does not matter.
        val candles = items(root, "candles").mapNotNull { el ->
            // Array form [epoch, o, h, l, c, v?]
            asArr(el)?.let { a ->
                if (a.size < 5) return@mapNotNull null   // never zero-pad a malformed candle
                val vs = a.map { prim(it)?.let(::number) }
                // The time goes through epochMs, so it may be seconds, milliseconds or ISO text.
                val t = epochMs(prim(a[0]) ?: return@mapNotNull null)
                val o = vs[1]; val h = vs[2]; val l = vs[3]; val c = vs[4]
                if (t == null || o == null || h == null || l == null || c == null) return@mapNotNull null
                return@mapNotNull Candle(t, o, h, l, c, vs.getOrElse(5) { null } ?: 0.0)
            }
            // Object form {t|time, o,h,l,c, v?}
            val obj = asObj(el) ?: return@mapNotNull null
            // t is preferred over time, and a value that cannot be converted drops the candle.
            val t = epochMs(prim(obj["t"]) ?: prim(obj["time"]) ?: return@mapNotNull null)
            Candle(
                t = t ?: return@mapNotNull null,
                o = num(obj, "o", "open") ?: return@mapNotNull null,
                h = num(obj, "h", "high") ?: return@mapNotNull null,
                l = num(obj, "l", "low") ?: return@mapNotNull null,
                c = num(obj, "c", "close") ?: return@mapNotNull null,
                v = num(obj, "v", "volume") ?: 0.0,
            )
        }.sortedBy { it.t }

        // A missing indicators object becomes an empty one, so the series reads below need no null
        // checks.
        val ind = asObj(root["indicators"]) ?: JsonObject(emptyMap())
        fun s(vararg keys: String) = series(ind, *keys)
        // Each Bollinger band is read from bbands, else from bollinger, and defaults to an empty
        // list; macd stays null unless it is an object. Levels need a price, signals a time,
        // backtests a rule and recommendations a title, and entries without them are dropped.
        // Signals are sorted by time.
        return ChartData(
            symbol = str(root, "symbol") ?: "",
            interval = str(root, "interval") ?: "",
            candles = candles,
            indicators = Indicators(
                ema20 = s("ema20"),
                ema50 = s("ema50"),
                ema200 = s("ema200"),
                rsi14 = s("rsi14", "rsi"),
                macd = (ind["macd"] as? JsonObject)?.let { m ->
                    Macd(series(m, "macd"), series(m, "signal"), series(m, "hist", "histogram"))
                },
                bbUpper = (ind["bbands"] as? JsonObject)?.let { series(it, "upper") }
                    ?: (ind["bollinger"] as? JsonObject)?.let { series(it, "upper") } ?: emptyList(),
                bbMid = (ind["bbands"] as? JsonObject)?.let { series(it, "mid") }
                    ?: (ind["bollinger"] as? JsonObject)?.let { series(it, "mid") } ?: emptyList(),
                bbLower = (ind["bbands"] as? JsonObject)?.let { series(it, "lower") }
                    ?: (ind["bollinger"] as? JsonObject)?.let { series(it, "lower") } ?: emptyList(),
            ),
            levels = objs(root, "levels").mapNotNull { l ->
                Level(
                    type = str(l, "type")?.lowercase() ?: "level",
                    price = num(l, "price") ?: return@mapNotNull null,
                    touches = int(l, "touches"),
                    strength = num(l, "strength"),
                    firstSeen = str(l, "first_seen"),
                )
            },
            signals = objs(root, "signals").mapNotNull { sg ->
                Signal(
                    t = epochMs(prim(sg["t"]) ?: prim(sg["time"]) ?: return@mapNotNull null) ?: return@mapNotNull null,
                    type = str(sg, "type")?.lowercase() ?: "signal",
                    label = str(sg, "label") ?: str(sg, "type").orEmpty(),
                    price = num(sg, "price"),
                )
            }.sortedBy { it.t },
            notes = items(root, "notes").mapNotNull { el ->
                // A note is an object {text, evidence[]}; a bare JSON string is taken as its text.
                asObj(el)?.let { o ->
                    str(o, "text")?.let { Note(text = it, evidence = strs(o, "evidence")) }
                } ?: prim(el)?.contentOrNull?.let {
                    Note(text = it, evidence = emptyList())
                }
            },
            backtests = objs(root, "backtests").mapNotNull { b ->
                Backtest(
                    rule = str(b, "rule") ?: return@mapNotNull null,
                    n = int(b, "n"),
                    hitRate = num(b, "hit_rate"),
                    avgFwdReturn = num(b, "avg_fwd_return"),
                    horizon = str(b, "horizon"),
                    samplePeriod = str(b, "sample_period"),
                    note = str(b, "note", "message"),
                )
            },
            recommendations = objs(root, "recommendations").mapNotNull { r ->
                Reco(
                    title = str(r, "title") ?: return@mapNotNull null,
                    bias = str(r, "bias")?.lowercase(),
                    confidence = confidence(r["confidence"]),
                    invalidation = str(r, "invalidation"),
                    evidence = strs(r, "evidence"),
                )
            },
            studies = studies(root),
            trace = trace(root),
            meta = meta(root),
        )
    }

    // ---- reaction maps ----------------------------------------------------

    private fun reactions(e: JsonElement?): Map<String, Double> {
        // Keeps numeric entries in the object's iteration order and skips the count n and any
        // non-numeric value: {"n": 8, "a": "0.4%", "b": [1]} gives {a=0.4}. A value that is not an
        // object gives an empty map.
        val o = asObj(e) ?: return emptyMap()
        val m = LinkedHashMap<String, Double>()
        for ((k, v) in o) {
            if (k == "n") continue
            prim(v)?.let(::number)?.let { m[k] = it }
        }
        return m
    }

    /**
     * Event detail — every sub-object absent/wrong-shaped → empty list, never a crash.
     * Reaction maps are numeric and skip the "n" key.
     */
    fun eventDetail(e: JsonElement?): EventDetail? {
        val root = asObj(e) ?: return null
        // The root doubles as the event itself and is read with no fallback day, so a bare
        // time_ist has no epoch unless date parses; a root without a title gives null.
        val item = event(root) ?: return null
        // History rows without a date are dropped; they are later sorted newest first by their
        // date string.
        val history = objs(root, "history").mapNotNull { h ->
            val date = str(h, "date") ?: return@mapNotNull null
            HistoryRow(
                date = date,
                actual = fig(h["actual"]),
                forecast = fig(h["forecast"]),
                previous = fig(h["previous"]),
                surprise = str(h, "surprise_class", "surprise")?.lowercase(),
                reactions = reactions(h["reactions"]),
            )
        }
        // Conditional rows need a condition and take their reactions from avg_reactions.
        val conditional = objs(root, "conditional").mapNotNull { c ->
            Conditional(
                condition = str(c, "condition") ?: return@mapNotNull null,
                n = int(c, "n"),
                reactions = reactions(c["avg_reactions"]),
            )
        }
        // reaction_today OR reactionToday — either spelling is accepted.
        val liveObj = asObj(root["reaction_today"] ?: root["reactionToday"])
        val live = if (liveObj != null) {
            // The windows are fixed and kept in this order. An object value becomes a reaction
            // map, dropped when it has no numeric entries. A single number becomes a lone value,
            // and anything else that does not parse is skipped.
            listOf("m5" to "+5 min", "m15" to "+15 min", "m60" to "+60 min").mapNotNull { (key, label) ->
                when (val v = liveObj[key]) {
                    is JsonObject -> reactions(v).takeIf { it.isNotEmpty() }?.let { LiveReaction(label, it, null) }
                    else -> prim(v)?.let(::number)?.let { LiveReaction(label, emptyMap(), it) }
                }
            }
        } else emptyList()
        return EventDetail(
            event = item,
            history = history.sortedByDescending { it.date },
            conditional = conditional,
            liveToday = live,
            meta = meta(root),
        )
    }

    // Either a bare array or an object holding it under symbols/items/data.
    fun symbols(e: JsonElement?): List<SymbolInfo>? {
        // A root that is neither an array nor an object gives null.
        val arr = asArr(e) ?: asObj(e)?.let { items(it, "symbols", "items", "data") } ?: return null
        return arr.mapNotNull { el ->
            val o = asObj(el) ?: return@mapNotNull null
            // Entries need an id or symbol. The name falls back to that id, and the group falls
            // back to "other".
            SymbolInfo(
                id = str(o, "id", "symbol") ?: return@mapNotNull null,
                name = str(o, "name") ?: str(o, "id", "symbol").orEmpty(),
                group = str(o, "group") ?: "other",
                kind = str(o, "kind"),
                aliases = strs(o, "aliases"),
                intervals = strs(o, "intervals_available", "intervals"),
                hasDailyFrom = str(o, "has_daily_history_from"),
            )
        }
    }
}
