/*
 * Builds the app's root screen from a top bar, a notice banner, an insights tile, a navigation
 * strip and a swipeable pager of four tabs. Full-screen settings and insights overlays replace all
 * of that while they are open. The selected tab and market segment live in saveable state, are
 * seeded from MarketsEnv's key-value store and are written back on every change. Other code can
 * switch tabs by setting MarketsNav.tabRequest, which MarketsHome consumes and clears.
 */
package `fun`.harshit.studymarkets

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import `fun`.harshit.studymarkets.handover.Handover
import `fun`.harshit.studymarkets.insights.InsightsScreen
import `fun`.harshit.studymarkets.insights.InsightsTile
import `fun`.harshit.studymarkets.ui.BacktestRunBar
import `fun`.harshit.studymarkets.ui.MARKET_SUBS
import `fun`.harshit.studymarkets.ui.PullRefresh
import `fun`.harshit.studymarkets.ui.RefreshBus
import `fun`.harshit.studymarkets.ui.MarketBinder
import `fun`.harshit.studymarkets.ui.backtestItems
import `fun`.harshit.studymarkets.ui.marketsItems
import `fun`.harshit.studymarkets.ui.plotItems
import `fun`.harshit.studymarkets.ui.strategiesItems
import app.ui.IconAction
import app.ui.KitIcons
import app.ui.MessageLevel
import app.ui.NavStrip
import app.ui.NoticeBanner
import app.ui.Spacing
import app.ui.TabPages
import app.ui.TopBar
import app.ui.screenSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The studio tabs; the first one (Charts) holds the market segments. */
private val TABS = listOf("Charts", "Backtest", "Strategies", "Plot")
/**
 * The label of each MARKET_SUBS entry (its third element), then the studio tabs after Charts;
 * navIndex and the NavStrip click handler convert between positions here and the tab/segment pair.
 */
private val NAV_LABELS = MARKET_SUBS.map { it.third } + TABS.drop(1)

/**
 * Owns the tab, segment and overlay flags and routes each to the matching screen; the token lookup
 * runs once when this enters composition, on the IO dispatcher.
 */
@Composable
fun MarketsHome() {
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var showInsights by rememberSaveable { mutableStateOf(false) }
    // The stored value is parsed and clamped to 0..3, so "7" gives 3 and a missing or non-numeric
    // value gives 0; rememberSaveable means the store is only read when no saved state exists.
    var tab by rememberSaveable { mutableIntStateOf(MarketsEnv.kvGet("mk_tab")?.toIntOrNull()?.coerceIn(0, TABS.lastIndex) ?: 0) }

    // Resolve the token once, off the main thread.
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { MarketsEnv.resolveToken() } }

    // Jump to a tab requested from elsewhere, then clear the request.
    val req = MarketsNav.tabRequest
    // A stored segment is kept only if some MARKET_SUBS entry has it as its second element;
    // otherwise "charts" is used.
    var sub by rememberSaveable {
        mutableStateOf(
            MarketsEnv.kvGet("mk_sub")?.takeIf { s -> MARKET_SUBS.any { it.second == s } } ?: "charts",
        )
    }
    // Keyed on the request value: a non-null request selects that tab, resets the segment to
    // "charts" when it is tab 0, closes settings but not insights, then clears
    // MarketsNav.tabRequest so the request is consumed.
    LaunchedEffect(req) {
        if (req != null) { tab = req; if (req == 0) sub = "charts"; showSettings = false; MarketsNav.tabRequest = null }
    }
    // These effects rerun whenever their key changes, so each selection is saved at once,
    // including the restored value on first composition.
    LaunchedEffect(sub) { MarketsEnv.kvPut("mk_sub", sub) }
    LaunchedEffect(tab) { MarketsEnv.kvPut("mk_tab", tab.toString()) }

    // Each handler intercepts Back only while its overlay is open; otherwise Back is left to other
    // handlers.
    BackHandler(enabled = showSettings) { showSettings = false }
    BackHandler(enabled = showInsights) { showInsights = false }

    screenSize()
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Insights is checked before settings, so it wins if both flags are set; return@Column
        // stops the rest of the Column from composing, hiding the bar, banner and pager.
        if (showInsights) {
            InsightsScreen({ showInsights = false }, Modifier.weight(1f))
            return@Column
        }
        if (showSettings) {
            val settings = MarketBinder({ showSettings = false }, Modifier.weight(1f), 0, 0, 2) as @Composable () -> Unit
            settings()
            return@Column
        }

        TopBar("Keel Markets") {
            IconAction({ showSettings = true }, "Settings", icon = KitIcons.settings)
        }
        MovedBanner(Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.sm))
        InsightsTile({ showInsights = true }, Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.sm))

        // Market segments come first, then the remaining studio tabs.
        NavStrip(
            NAV_LABELS,
            navIndex(tab, sub),
            { i ->
                if (i < MARKET_SUBS.size) { tab = 0; sub = MARKET_SUBS[i].second }
                else tab = i - MARKET_SUBS.size + 1
            },
            Modifier.padding(horizontal = Spacing.lg),
        )

        // On the Backtest tab, centre the content within 840dp.
        val inset = if (tab == 1) ((screenSize().width - 840.dp) / 2).coerceAtLeast(0.dp) else 0.dp

        // The Box takes all height left between the navigation strip and the optional run bar.
        Box(Modifier.weight(1f).padding(horizontal = Spacing.lg)) {
            // Refreshing only signals RefreshBus; this screen reloads nothing itself.
            PullRefresh({ RefreshBus.poke() }) {
                // Only page 1 gets the side inset computed above: on a 1000dp-wide screen it is
                // (1000 − 840) / 2 = 80dp per side, and on a 600dp screen the negative result is
                // clamped to 0.
                TabPages(tab) { index ->
                    val side = if (index == 1) inset else 0.dp
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = side, top = Spacing.md, end = side, bottom = Spacing.md),
                        verticalArrangement = Arrangement.spacedBy(Spacing.md),
                    ) {
                        // Any index above 2 falls to plotItems.
                        when (index) {
                            // The segment callback writes back into sub, so a change made inside
                            // the charts content also moves the strip highlight and is persisted.
                            0 -> marketsItems(this, sub) { sub = it }
                            1 -> backtestItems(this)
                            2 -> strategiesItems(this)
                            else -> plotItems(this)
                        }
                    }
                }
            }
        }
        // Drawn below the pager, outside the scrolling list, only while Backtest is selected.
        if (tab == 1) BacktestRunBar(Modifier.padding(horizontal = Spacing.lg))
    }
}

/** Banner pointing to Keel Money; shows a warning once the handover has paused this app. */
@Composable
private fun MovedBanner(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Handover.paused picks both the wording and the banner level: Warning when paused, Info
    // otherwise.
    val taking = Handover.paused
    val message = if (taking) {
        "Keel Markets now lives in Keel Money, which has taken over. Your data is still safe here; live trading is switched off in this app."
    } else {
        "Keel Markets now lives in Keel Money. Your data is safe here until you take over."
    }
    // Remembered per context so the same click lambda is reused across recompositions; the
    // trailing Unit makes it return Unit whatever openApp returns.
    val open = remember(context) { { openApp(context, "com.example.keelmoney"); Unit } }
    NoticeBanner(
        message,
        modifier,
        if (taking) MessageLevel.Warning else MessageLevel.Info,
        "Open Money",
        open,
    )
}

/** Position of the current tab / market segment in NAV_LABELS. Market segments come first. */
private fun navIndex(tab: Int, sub: String): Int = if (tab == 0) {
    // An unknown segment gives -1 from indexOfFirst, which is mapped to position 0.
    MARKET_SUBS.indexOfFirst { it.second == sub }.let { if (it < 0) 0 else it }
} else {
    // Studio tabs follow the segments: with three segments, tab 1 maps to 3 and tab 3 to 5,
    // matching the click handler's i - size + 1.
    MARKET_SUBS.size - 1 + tab
}

/** The home screen again, as its restart lambda (ScreenRouteLambda 1) shows it. */
@Composable
fun rerunMarketsHome(changed: Int): Any {
    MarketsHome()
    return Unit
}
