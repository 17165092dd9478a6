package `fun`.harshit.studymarkets.insights

import kotlinx.serialization.Serializable

/** The data that [InsightsParse] builds from the server's answers and the screens show. */
data class Meta(val dataAsOf: String?, val generatedAt: String?, val attribution: String?, val caveats: List<String>)

/** The daily brief. */
data class Overview(
    val date: String?,
    val headline: String?,
    val regime: Regime?,
    val groups: List<Group>,
    val opportunities: List<Scenario>,
    val risks: List<Scenario>,
    val eventsToday: List<String>,
    val studies: List<Study>,
    val trace: List<TraceStep>,
    val meta: Meta,
)

data class Regime(val name: String, val confidence: Confidence?, val evidence: List<String>)

/** [value] in 0..1 when known; [label] the word the server used. */
data class Confidence(val value: Double?, val label: String?)

data class Group(val id: String, val title: String, val summary: String?, val bias: String?, val confidence: Confidence?, val assets: List<Asset>)

data class Asset(
    val symbol: String,
    val name: String,
    val last: Double?,
    val change1d: Double?,
    val change5d: Double?,
    val change1m: Double?,
    val rsi: Double?,
    val trend: String?,
    val support: List<Double>,
    val resistance: List<Double>,
) {
    val rsi14: Double? get() = rsi

    /** The highest support at or below the last price (the highest one when the price is unknown). */
    val nearestSupport: Double? get() = support.filter { last == null || it <= last }.maxOrNull()

    /** The lowest resistance at or above the last price. */
    val nearestResistance: Double? get() = resistance.filter { last == null || it >= last }.minOrNull()
}

data class Scenario(val title: String, val text: String?, val evidence: List<String>, val invalidation: String?, val confidence: Confidence?) {
    val scenario: String? get() = text
}

@Serializable
data class Study(
    val id: String,
    val title: String,
    val definition: String?,
    val n: Int?,
    val period: String?,
    val resultText: String?,
    val series: List<Double>,
    val xLabels: List<String>,
) {
    val result: String? get() = resultText

    /** Too few cases to rely on. */
    val weak: Boolean get() = Fmt.weak(n)
}

data class TraceStep(val tool: String?, val text: String)

/** One question to the analyst and its job's state: queued, running, done or failed. */
@Serializable
data class Answer(
    val id: String,
    val question: String,
    val status: String,
    val answer: String?,
    val evidence: List<String>,
    val newReadings: List<String>,
    val nextSteps: List<String>,
    val askedAt: Long,
    val error: String?,
    val studies: List<Study> = emptyList(),
    val series: List<Double> = emptyList(),
) {
    /** The parser's names for the same fields. */
    constructor(
        jobId: String, question: String, status: String, text: String?, evidence: List<String>,
        studies: List<Study>, chartSeries: List<Double>, createdAtMs: Long, error: String?,
    ) : this(jobId, question, status, text, evidence, emptyList(), emptyList(), createdAtMs, error, studies, chartSeries)

    val text: String? get() = answer
    val running: Boolean get() = status == "queued" || status == "running"
    val failed: Boolean get() = status == "failed"
}

/** What [AnalystService.ask] came to, with the [notice] the screen shows for it. */
sealed class AskOutcome(val notice: String?) {
    data class Started(val id: String) : AskOutcome(null)
    data class Failed(val message: String) : AskOutcome(message)
    /** Kept to send when the server answers again. */
    object Queued : AskOutcome("Your server is not answering. The question will be sent when it is back.")
    /** The server has no analyst. */
    object NoServer : AskOutcome("Your server does not have market insights yet")
}

data class EventList(val events: List<EventItem>, val meta: Meta)

data class EventItem(
    val id: String,
    val date: String?,
    val timeIstMs: Long?,
    val timeIstHhmm: String?,
    val country: String?,
    val title: String,
    val importance: Int,
    val previous: Fig?,
    val forecast: Fig?,
    val actual: Fig?,
    val unit: String?,
    val reminders: Reminders?,
    val playbook: Playbook?,
    val observed: Observed?,
    val forecastDerived: Boolean,
) {
    val dateIso: String? get() = date
    val timeMs: Long? get() = timeIstMs
    val timeLabel: String? get() = timeIstHhmm
}

/** A figure as sent ([text], e.g. "1.2M") with its number when it has one. */
data class Fig(val text: String, val value: Double?, val isStr: Boolean) {
    val raw: String? get() = text
}

data class Reminders(val enabled1h: Boolean?, val enabled5m: Boolean?)

data class Playbook(val aboveForecast: String?, val belowForecast: String?, val indiaLink: String?) {
    val above: String? get() = aboveForecast
    val below: String? get() = belowForecast
}

/** Average reactions after releases above ([beat]) and below ([miss]) the forecast. */
data class Observed(val n: Int?, val beat: Map<String, Double>, val miss: Map<String, Double>, val nBeat: Int?, val nMiss: Int?) {
    val beatN: Int? get() = nBeat
    val missN: Int? get() = nMiss
}

data class EventDetail(val event: EventItem, val history: List<HistoryRow>, val conditional: List<Conditional>, val liveToday: List<LiveReaction>, val meta: Meta) {
    val live: List<LiveReaction> get() = liveToday
}

data class HistoryRow(val date: String, val actual: Fig?, val forecast: Fig?, val previous: Fig?, val surprise: String?, val reactions: Map<String, Double>) {
    val surpriseClass: String? get() = surprise
}

data class Conditional(val condition: String, val n: Int?, val reactions: Map<String, Double>) {
    val avg: Map<String, Double> get() = reactions
}

/** Today's reaction [label] minutes after a release: per market, or a [single] change. */
data class LiveReaction(val label: String, val values: Map<String, Double>, val single: Double?)

/** The month in review. */
data class Month(
    val from: String?,
    val to: String?,
    val regimeTimeline: List<RegimeDay>,
    val best: List<MonthLine>,
    val worst: List<MonthLine>,
    val keyEvents: List<MonthLine>,
    val levelsToWatch: List<MonthLine>,
    val studies: List<Study>,
    val meta: Meta,
)

data class RegimeDay(val date: String, val regime: String)

data class MonthLine(val name: String, val detail: String?, val changePct: Double?, val dir: String?)

data class ChartData(
    val symbol: String,
    val interval: String,
    val candles: List<Candle>,
    val indicators: Indicators,
    val levels: List<Level>,
    val signals: List<Signal>,
    val notes: List<Note>,
    val backtests: List<Backtest>,
    val recommendations: List<Reco>,
    val studies: List<Study>,
    val trace: List<TraceStep>,
    val meta: Meta,
) {
    val recos: List<Reco> get() = recommendations
}

/** [t] in epoch ms. */
data class Candle(val t: Long, val o: Double, val h: Double, val l: Double, val c: Double, val v: Double)

/** Series aligned with the candles, null where a value is not defined yet. */
data class Indicators(
    val ema20: List<Double?>,
    val ema50: List<Double?>,
    val ema200: List<Double?>,
    val rsi14: List<Double?>,
    val macd: Macd?,
    val bbUpper: List<Double?>,
    val bbMid: List<Double?>,
    val bbLower: List<Double?>,
)

data class Macd(val macd: List<Double?>, val signal: List<Double?>, val hist: List<Double?>)

data class Level(val type: String, val price: Double, val touches: Int?, val strength: Double?, val firstSeen: String?) {
    val isSupport: Boolean get() = type == "support"
}

data class Signal(val t: Long, val type: String, val label: String, val price: Double?)

data class Note(val text: String, val evidence: List<String>)

data class Backtest(
    val rule: String,
    val n: Int?,
    val hitRate: Double?,
    val avgFwdReturn: Double?,
    val horizon: String?,
    val samplePeriod: String?,
    val note: String?,
) {
    /** No case in the history, or nothing measured. */
    val notMeaningful: Boolean get() = n == 0 || (hitRate == null && avgFwdReturn == null)
}

data class Reco(val title: String, val bias: String?, val confidence: Confidence?, val invalidation: String?, val evidence: List<String>)

data class SymbolInfo(
    val id: String,
    val name: String,
    val group: String,
    val kind: String?,
    val aliases: List<String>,
    val intervals: List<String>,
    val hasDailyFrom: String?,
)

/** The candles shown: indexes [first] until [end]. */
data class Win(val first: Int, val end: Int) {
    val visible: Int get() = end - first
}

/** Which overlays the price chart draws. */
data class ChartLayers(val ema20: Boolean = true, val ema50: Boolean = true, val ema200: Boolean = false, val bands: Boolean = false)

/** The signals at one candle: [dir] 1 up, -1 down, 0 neither; [count] how many fell there. */
data class Marker(val index: Int, val price: Double, val dir: Int, val signal: Signal, val count: Int)

data class LabelBox(val x: Float, val y: Float, val w: Float, val h: Float)

data class PRange(val lo: Double, val hi: Double)

/** How an actual figure compares with the forecast. */
data class Surprise(val label: String, val tone: Tone)

enum class Tone { Up, Down, Warn, Neutral }

enum class TrendKind { Up, Down, Flat }
