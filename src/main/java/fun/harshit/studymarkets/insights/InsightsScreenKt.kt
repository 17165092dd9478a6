/*
 * Builds the Insights screen and its dashboard tile in Compose. InsightsScreen keeps page, symbol,
 * interval, event pick and a refresh counter in saveable state, loads overview, events and
 * symbols, and loads chart, event detail or month data only while the matching page is shown, then
 * hands the state holders to InsightsScreenContent. It also drives an analyst service, loading
 * history and pending questions, flushing them and tracking running answers on the IO dispatcher.
 * InsightsTile loads the same overview and events for a flip card with the next important event on
 * its front and group bias dots on its back.
 */
@file:JvmName("InsightsScreenKt")

package `fun`.harshit.studymarkets.insights

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.FlipCard
import app.ui.IconAction
import app.ui.IconRegistry
import app.ui.KitIcon
import app.ui.KitIcons
import app.ui.SegmentTabs
import app.ui.Sizes
import app.ui.Spacing
import app.ui.TileCard
import app.ui.TopBar
import app.ui.appTheme
import app.ui.screenSize
import app.ui.tabularFigures
import java.time.Instant
import java.time.LocalDate

/** Header segment order. */
private val PAGES = listOf("Brief", "Technical", "Events", "Month")

/**
 * A getter rather than a stored value, so tabularFigures() is called on each read.
 */
internal val tab: TextStyle
    get() = tabularFigures()

/** Bias histogram: one colored dot per group, in [GroupMeta] order. */
@Composable
@Suppress("UNCHECKED_CAST")
fun BiasDots(groups: List<Group>, modifier: Modifier = Modifier) {
    // Groups are laid out in GroupMeta's order, not the order the list arrives in.
    val sorted = GroupMeta.sorted(groups)
    Row(
        modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {
                // Merging descendants lets screen readers announce the whole row as one label,
                // built by joining every sorted group with ", " after the "Bias: " prefix.
                contentDescription = "Bias: " + sorted.joinToString(", ", transform = InsightsMappingRouter(14) as (Group) -> CharSequence)
            },
        horizontalArrangement = Arrangement.Center,
    ) {
        for (group in sorted) {
            // Each column takes weight 1f, so every group gets an equal share of the row's width
            // whatever the group count.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Spacing.sm),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The dot's diameter is Spacing.xs plus Sizes.dot, and its color comes from the
                // group's bias through Tones.bias and toneColor.
                Box(
                    Modifier
                        .size(Spacing.xs + Sizes.dot)
                        .background(toneColor(Tones.bias(group.bias)), CircleShape),
                )
                Text(
                    GroupMeta.short(group.id),
                    color = appTheme().ink,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = appTheme().type.caption,
                )
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
@Composable
fun InsightsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    initialPage: Int = 0,
    /** Optional event to open on the Events page. */
    initialEventId: String? = null,
) {
    // Screens at least 600 dp wide count as wide; this changes event auto-opening and back
    // handling below.
    val isWide = screenSize().width >= 600.dp
    val repos = remember { InsightsEnv.repos }
    val today = remember { InsightsEnv.today() }

    val refreshState = rememberSaveable { mutableIntStateOf(0) }
    var refresh by refreshState
    // Clamped to the four PAGES entries: an initialPage of 7 becomes 3 (Month) and -1 becomes 0
    // (Brief).
    val pageState = rememberSaveable { mutableIntStateOf(initialPage.coerceIn(0, 3)) }
    var page by pageState
    val symbolPickState = rememberSaveable { mutableStateOf(InsightsEnv.kvGet("ins_symbol") ?: "") }
    var symbolPick by symbolPickState
    val intervalState = rememberSaveable {
        // A stored interval outside INTERVALS is ignored and "1d" is used instead.
        mutableStateOf(InsightsEnv.kvGet("ins_interval")?.takeIf { it in INTERVALS } ?: "1d")
    }
    val interval by intervalState
    val showWeekState = rememberSaveable { mutableStateOf(false) }
    val showWeek by showWeekState
    val eventPickState = rememberSaveable { mutableStateOf(initialEventId) }
    var eventPick by eventPickState
    val pickerOpenState = rememberSaveable { mutableStateOf(false) }
    val nowMsState = remember { mutableLongStateOf(InsightsEnv.now()) }
    var nowMs by nowMsState

    // 30 s tick so relative times stay fresh.
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000)
            nowMs = InsightsEnv.now()
        }
    }

    // ── data ───────────────────────────────────────────────────────────────
    val overviewState = rememberResource(remember(repos) { repos.overview() }, refresh)
    val overview by overviewState
    val eventsState = rememberResource(remember(repos, today) { repos.events(today.toString(), 7) }, refresh)
    val events by eventsState
    // Symbols get a constant 0 instead of refresh, so refreshing never passes them a changed
    // value.
    val symbols by rememberResource(remember(repos) { repos.symbols() }, 0)

    val assets = remember(overview.value, symbols.value) {
        AssetList.fromSymbols(symbols.value, overview.value)
    }
    val groups = overview.value?.groups

    // Warm up the first 16 distinct symbols of the overview.
    LaunchedEffect(groups) {
        val list = overview.value?.groups
            ?.flatMap { group -> group.assets.map { it.symbol } }
            ?.distinct()
            ?.take(16)
            ?: emptyList()
        withContext(Dispatchers.IO) {
            repos.prefetchCharts(list)
        }
    }

    // Picked symbol, else the first asset.
    val symbol = symbolPick.ifBlank { assets.firstOrNull()?.asset?.symbol ?: "" }
    val asset = assets.firstOrNull { it.asset.symbol == symbol }?.asset

    LaunchedEffect(symbolPick) {
        // Only a real pick is stored, so the fallback first asset never overwrites the saved
        // symbol.
        if (symbolPick.isNotBlank()) {
            InsightsEnv.kvPut("ins_symbol", symbolPick)
        }
    }
    LaunchedEffect(interval) {
        InsightsEnv.kvPut("ins_interval", interval)
    }

    // Interval belongs to a symbol: keep it if that symbol supports it, else
    // fall back to 1d when present, else the symbol's first supported.
    val intervals = AssetList.intervalsFor(symbols.value, symbol, INTERVALS)
    // For example, with the stored "15m" and supported ["1h", "1d"] the chart uses "1d"; with
    // ["1h", "4h"] it uses "1h". The stored interval itself is left unchanged.
    val chartInterval =
        if (interval in intervals) interval else intervals.firstOrNull { it == "1d" } ?: intervals.first()

    // Index 1 is "Technical". A remember inside a branch is dropped when the branch leaves
    // composition, so coming back to the page calls repos.chart again; off the page
    // rememberResource gets null.
    val chartSource = if (page == 1 && symbol.isNotBlank()) {
        remember(repos, symbol, chartInterval) { repos.chart(symbol, chartInterval) }
    } else {
        null
    }
    val chartState = rememberResource(chartSource, refresh)

    // With showWeek off, the list is narrowed to today's events; copy keeps the result's other
    // fields.
    val shownEvents = if (showWeek) events else events.copy(value = todayOnly(events.value, today))
    val firstEventId = shownEvents.value?.let { Events.sorted(it.events).firstOrNull() }?.id
    // An explicit pick always wins. Only on a wide screen showing Events does the first sorted
    // event open by itself; otherwise nothing is open.
    val openEventId = eventPick ?: if (isWide && page == 2) firstEventId else null

    // Detail is loaded only on the Events page (index 2) with an open event.
    val eventSource = if (page == 2 && openEventId != null) {
        remember(repos, openEventId) { repos.event(openEventId) }
    } else {
        null
    }
    val eventDetailState = rememberResource(eventSource, refresh)

    // Month data (index 3) is requested only while that page is shown.
    val monthSource = if (page == 3) {
        remember(repos) { repos.month() }
    } else {
        null
    }
    val monthState = rememberResource(monthSource, refresh)

    // ── analyst ────────────────────────────────────────────────────────────
    val scope = rememberCoroutineScope()
    // With no transport the service stays null, and every analyst action below either returns
    // early or reports that the analyst is unavailable.
    val service = remember {
        InsightsEnv.transport()?.let { transport ->
            AnalystService(transport, AnswerStore(InsightsEnv.dataDir), InsightsEnv.now)
        }
    }
    var history by remember { mutableStateOf(emptyList<Answer>()) }
    var pending by remember { mutableStateOf(emptyList<String>()) }
    var asking by remember { mutableStateOf(false) }
    var analystError by remember { mutableStateOf<String?>(null) }

    // Waits for the answer off the main thread, then reloads history so the finished answer shows.
    // It runs in the composition's scope, so leaving the screen cancels the wait.
    fun track(answer: Answer) {
        scope.launch {
            val svc = service ?: return@launch
            withContext(Dispatchers.IO) { svc.await(answer) }
            history = withContext(Dispatchers.IO) { svc.history() }
        }
    }

    // History and pending are loaded first, so the screen shows stored answers before any flush
    // happens.
    LaunchedEffect(service) {
        val svc = service ?: return@LaunchedEffect
        val h = withContext(Dispatchers.IO) { svc.history() }
        history = h
        pending = withContext(Dispatchers.IO) { svc.pending() }
        // Resume tracking answers asked within the last 30 minutes.
        h.filter { it.running && InsightsEnv.now() - it.askedAt < 1_800_000L }.forEach { track(it) }
        // Flushing happens only when questions are pending and InsightsPolicy.allowForce, given 0L
        // and the current time, permits it.
        if (pending.isEmpty() || !InsightsPolicy.allowForce(0L, InsightsEnv.now())) return@LaunchedEffect
        withContext(Dispatchers.IO) { svc.flushPending() }
        pending = withContext(Dispatchers.IO) { svc.pending() }
        history = withContext(Dispatchers.IO) { svc.history() }
        // Answers that are still running after the flush are tracked until they finish.
        history.filter { it.running }.forEach { track(it) }
    }

    val analyst = AnalystUi(
        history,
        pending,
        asking,
        analystError,
        { question ->
            if (service == null) {
                analystError = "The analyst is not available in this build yet."
            } else {
                scope.launch {
                    // asking stays true for the whole call and is reset in finally, so a failed
                    // ask never leaves it stuck.
                    asking = true
                    analystError = null
                    try {
                        // ask, history and pending all run on the IO dispatcher and in this order,
                        // so the lists reflect the question just asked.
                        val outcome = withContext(Dispatchers.IO) { service.ask(question) }
                        history = withContext(Dispatchers.IO) { service.history() }
                        pending = withContext(Dispatchers.IO) { service.pending() }
                        // A successful outcome may still carry a notice; it is shown through the
                        // error slot and replaces the error cleared above.
                        analystError = outcome.notice
                        // Only the history entry whose id equals a Started outcome's id is
                        // tracked.
                        history.firstOrNull { it.id == (outcome as? AskOutcome.Started)?.id }?.let { track(it) }
                    } catch (e: Exception) {
                        // Any exception becomes the shown error text, which may be null when the
                        // exception has no message.
                        analystError = e.message
                    } finally {
                        asking = false
                    }
                }
            }
        },
        {
            // Flushes pending questions, reloads both lists, then tracks each answer still
            // running.
            scope.launch {
                val svc = service ?: return@launch
                withContext(Dispatchers.IO) { svc.flushPending() }
                pending = svc.pending()
                history = svc.history()
                history.filter { it.running }.forEach { track(it) }
            }
        },
        { picked ->
            symbolPick = picked
            // Picking an asset from another page also jumps to Technical (index 1), where its
            // chart is shown.
            page = 1
        },
    )

    // On narrow screens an open event closes before leaving the screen.
    BackHandler(page == 2 && eventPick != null && !isWide, InsightsNoArgSupplier(13, eventPickState) as () -> Unit)

    // Bumps the same counter the pull-to-refresh uses, so every resource keyed on refresh gets the
    // new value.
    val reload: () -> Unit = { refresh++ }

    // ── layout ────────────────────────────────────────────────────────────
    Column(modifier.fillMaxSize()) {
        // The top bar's back button follows the same rule as the system back handler: on a narrow
        // Events page with a picked event it closes the event, otherwise it leaves the screen.
        TopBar(
            "Insights",
            onBack = {
                if (page == 2 && eventPick != null && !isWide) {
                    eventPick = null
                } else {
                    onBack()
                }
            },
        ) {
            RefreshAction(refreshState)
        }

        // Tab order and page indices both follow PAGES.
        SegmentTabs(PAGES, page, SelectorFunction(1, pageState) as (Int) -> Unit, Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.xs))

        Box(Modifier.weight(1f).fillMaxWidth()) {
            InsightsPullRefresh({ refresh++ }, Modifier.fillMaxSize()) {
                // Builds the content object from the state holders this function owns and invokes
                // it at once, so the pages read and write the same states as this screen.
                InsightsScreenContent(
                    analyst, symbolPickState, pageState, eventPickState, reload, isWide, asset, symbol, chartInterval,
                    intervalState, pickerOpenState, intervals, assets, overviewState, eventsState, nowMsState,
                    chartState, shownEvents, showWeekState, openEventId, eventDetailState, monthState,
                )()
            }
        }
    }
}

/** The Dashboard tile for Insights. */
@Composable
fun InsightsTile(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val repos = remember { InsightsEnv.repos }
    val today = remember { InsightsEnv.today() }
    // Without a refresh key, the tile only loads when first composed.
    val overview by rememberResource(remember(repos) { repos.overview() })
    val events by rememberResource(remember(repos, today) { repos.events(today.toString(), 7) })
    var now by remember { mutableLongStateOf(InsightsEnv.now()) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000)
            now = InsightsEnv.now()
        }
    }
    // The next important event is picked against now, which the 30 s tick updates.
    InsightsTileContent(
        overview,
        Events.nextImportant(events.value?.events ?: emptyList(), now),
        now,
        onClick,
        modifier,
    )
}

/**
 * The tile body: a two-face flip card with the summary on the front and the
 * group bias on the back. [initiallyFlipped] starts on the back face.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun InsightsTileContent(
    state: CachedResult<Overview>,
    next: EventItem?,
    nowMs: Long,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    initiallyFlipped: Boolean = false,
) {
    // Saveable, so the face shown survives configuration changes.
    val flippedState = rememberSaveable { mutableStateOf(initiallyFlipped) }
    val flipped by flippedState
    val o = state.value
    // With no overview yet, the tile shows a fixed headline and no regime pill.
    val headline = o?.headline ?: "Daily market analysis"
    // The card's accessible label is "Insights." followed by the headline.
    TileCard(onClick, "Insights. $headline", modifier.fillMaxWidth(), 0, null, "Open Insights") {
        FlipCard(
            flipped,
            {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    TileHeader("Insights", o?.regime, flipped, InsightsNoArgSupplier(3, flippedState) as () -> Unit)
                    if (next != null) {
                        // The front face shows only the header when there is no upcoming event.
                        TileLine(next.title, Events.label(next, nowMs), appTheme().ink)
                    }
                }
            },
            {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    TileHeader("Insights", o?.regime, flipped, InsightsNoArgSupplier(4, flippedState) as () -> Unit)
                    // Bias dots appear only once an overview with groups has loaded.
                    o?.groups?.let { BiasDots(it) }
                }
            },
            null,
            false,
        )
    }
}

/** Tile header: icon and title, optional regime pill, and an expand toggle. */
@Composable
internal fun TileHeader(
    title: String,
    regime: Regime?,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A registry icon named "ChartOutline" is used when present, else the kit's chart icon.
        KitIcon(IconRegistry.iconFor("ChartOutline") ?: KitIcons.chart, null, tint = appTheme().ink, size = Sizes.icon)
        // The title takes the remaining width and ellipsizes, so the pill and toggle keep their
        // size.
        Text(
            title,
            Modifier.weight(1f),
            color = appTheme().ink,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = appTheme().type.body.copy(fontWeight = FontWeight.Bold),
        )
        if (regime != null) {
            TonePill(
                Tones.regimeLabel(regime.name),
                Tones.regime(regime.name),
                Modifier.semantics { contentDescription = "Regime " + Tones.regimeLabel(regime.name) },
                true,
            )
        }
        // The toggle's label and icon follow expanded, so the same button reads "Show more" or
        // "Show the summary".
        IconAction(
            onToggle,
            if (expanded) "Show the summary" else "Show more",
            icon = if (expanded) KitIcons.expandLess else KitIcons.expandMore,
        )
    }
}

/** Two-line tile footer: a colored title over a muted, at most two-line text. */
@Composable
private fun TileLine(title: String, text: String, color: Color) {
    Column {
        Text(title, color = color, style = appTheme().type.caption)
        Text(
            text,
            color = appTheme().inkMuted,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = appTheme().type.body,
        )
    }
}

/** Keeps only the events that fall on [today] (IST). */
fun todayOnly(list: EventList?, today: LocalDate): EventList? {
    if (list == null) return null
    // An event's timestamp takes precedence, converted to a date in IST; only without one is the
    // first ten characters of dateIso parsed as a date.
    val filtered = list.events.filter { item ->
        val date = item.timeMs?.let { Instant.ofEpochMilli(it).atZone(IST).toLocalDate() }
            ?: item.dateIso?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
        // Events with neither a timestamp nor a parseable date get a null date and are dropped.
        date == today
    }
    // The filtered list keeps the original meta.
    return EventList(filtered, list.meta)
}

/** Sets the page from a tab pick (the body of [SelectorFunction] kind 1). */
fun selectIndex(index: Int?, page: MutableIntState): Any {
    // A null index leaves the page unchanged.
    if (index != null) page.intValue = index
    return Unit
}

/** Clears the picked event, which closes its detail (the back handler's body). */
fun clearEventPick(pick: MutableState<String?>): Any {
    // Setting the pick to null closes the detail on a narrow screen; on a wide Events page the
    // first event opens instead.
    pick.value = null
    return Unit
}

/** A group's title and bias word, as the bias dots read them out. */
fun groupLabel(group: Group): String = group.title + " " + Tones.biasWord(group.bias)

// The asset picker sheet's callbacks, as the screen content's companion holds them.
fun showPicker(picker: MutableState<Boolean>): Any = InsightsScreenContent.showPicker(picker)

/**
 * Like showPicker, this only delegates to InsightsScreenContent.
 */
fun hidePicker(picker: MutableState<Boolean>): Any = InsightsScreenContent.hidePicker(picker)

/**
 * Delegates with the picked symbol, so the pick and the sheet's closing are handled together
 * there.
 */
fun selectSymbolAndHidePicker(symbolPick: MutableState<String>, picker: MutableState<Boolean>, symbol: String): Any =
    InsightsScreenContent.selectSymbolAndHidePicker(symbolPick, picker, symbol)

/** Turns the tile to its back face (the front face's toggle). */
fun flipToBack(flipped: MutableState<Boolean>): Any {
    // Negates the current value rather than setting true, so the result depends on the face
    // currently shown.
    flipped.value = !flipped.value
    return Unit
}

/** Turns the tile back to its front face (the back face's toggle). */
fun flipToFront(flipped: MutableState<Boolean>): Any {
    // Also negates the current value rather than setting false.
    flipped.value = !flipped.value
    return Unit
}
