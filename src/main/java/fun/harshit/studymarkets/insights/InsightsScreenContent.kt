/*
 * Renders one of four insight pages chosen by page.intValue, reading cached results from the
 * supplied State holders and writing user choices back into mutable holders shared with the
 * caller. Callbacks write to symbolPick, page, eventId, interval and picker, so Compose recomposes
 * with the new page or selection. For example, tapping a symbol on the brief page sets symbolPick
 * and moves page to 1. The technical page uses a side-by-side card layout when wide is true, and
 * otherwise a single pane plus a picker sheet shown while picker.value is true. The events page
 * delegates to twoPaneLayout, which is asked for its detail pane once an event id is set.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.ui.AppCard
import app.ui.Spacing
import app.ui.twoPaneLayout

/**
 * The mutable holders are shared with the caller, so any write made here is seen wherever else
 * those holders are read.
 */
@Suppress("LongParameterList", "UNCHECKED_CAST")
internal class InsightsScreenContent(
    private val analyst: AnalystUi,
    private val symbolPick: MutableState<String>,
    private val page: MutableIntState,
    private val eventId: MutableState<String?>,
    private val retry: () -> Unit,
    private val wide: Boolean,
    private val asset: Asset?,
    private val symbol: String,
    private val chartInterval: String,
    private val interval: MutableState<String>,
    private val picker: MutableState<Boolean>,
    private val intervals: List<String>,
    private val assets: List<AssetList.Row>,
    private val overview: State<CachedResult<Overview>>,
    private val weekEvents: State<CachedResult<EventList>>,
    private val nowMs: MutableLongState,
    private val chart: State<CachedResult<ChartData>>,
    private val eventList: CachedResult<EventList>,
    private val week: MutableState<Boolean>,
    private val shownId: String?,
    private val detail: State<CachedResult<EventDetail>>,
    private val month: State<CachedResult<Month>>,
) {
    /**
     * Reading page.intValue during composition means a callback that changes it triggers
     * recomposition, which swaps the page.
     */
    @Composable
    operator fun invoke() {
        // 0 = brief, 1 = technical, 2 = events, anything else = month
        when (page.intValue) {
            0 -> {
                // The next important event comes from this week's events, falling back to an empty
                // list while week data is missing, and uses the same nowMs as the brief so both
                // agree on the current time.
                BriefPage(
                    overview.value,
                    Events.nextImportant(
                        weekEvents.value.data?.events ?: emptyList(),
                        nowMs.longValue,
                    ),
                    nowMs.longValue,
                    analyst,
                    { s -> selectSymbolAndPage(symbolPick, page, s) },
                    { s -> selectEventAndPage(eventId, page, s) },
                    retry,
                    wide = wide,
                )
            }
            1 -> {
                if (wide) {
                    // On wide layouts the picker and chart share the row in a 0.34 to 0.66 weight
                    // split, so this branch never composes the picker sheet.
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(Spacing.md),
                    ) {
                        AppCard(
                            Modifier.weight(0.34f).fillMaxHeight().padding(start = Spacing.md),
                        ) {
                            AssetPickerSlot(
                                assets,
                                symbol,
                                symbolPick,
                            )
                        }
                        AppCard(
                            Modifier.weight(0.66f).fillMaxHeight(),
                        ) {
                            // Receives State holders rather than their values, so reading them
                            // happens inside TechnicalSlot.
                            TechnicalSlot(
                                asset,
                                symbol,
                                chartInterval,
                                interval,
                                chart,
                                retry,
                                intervals,
                            )
                        }
                    }
                } else {
                    // The narrow pane takes plain callbacks, so the interval holder is wrapped in
                    // a lambda that writes through setInterval.
                    val onInterval: (String) -> Unit = { s -> setInterval(interval, s) }
                    // The supplier object is cast to a function type, and the class-level
                    // UNCHECKED_CAST suppression covers that cast.
                    val onPicker = InsightsNoArgSupplier(1, picker) as () -> Unit
                    TechnicalPane(
                        asset = asset,
                        symbol = symbol,
                        interval = chartInterval,
                        onInterval = onInterval,
                        chart = chart.value,
                        retry = retry,
                        onPicker = onPicker,
                        intervals = intervals,
                    )
                    // The sheet is composed only while picker.value is true, so clearing the flag
                    // removes it on the next recomposition.
                    if (picker.value) {
                        AssetPickerSheet(
                            assets,
                            symbol,
                            InsightsHistoryCallback(1, symbolPick, picker) as (String) -> Unit,
                            InsightsNoArgSupplier(2, picker) as () -> Unit,
                        )
                    }
                }
            }
            2 -> {
                // A non-null eventId is what asks twoPaneLayout for the detail pane, while both
                // slots receive shownId, which is fixed at construction, instead of reading
                // eventId.
                val showEvent = eventId.value != null
                twoPaneLayout(
                    showEvent,
                    { EventsListSlot(eventList, week, shownId, eventId, retry, nowMs) },
                    { EventDetailSlot(shownId, eventList, retry, wide, detail, nowMs) },
                    Modifier.fillMaxSize(),
                    0.42f,
                )
            }
            else -> {
                // MonthPage gets the current month result, so it recomposes whenever the month
                // State changes.
                MonthPage(month.value, retry, wide = wide)
            }
        }
    }

    /**
     * Each helper only assigns state holders, and Compose recomposes whatever reads them.
     */
    companion object {
        // Picks a symbol and switches to the technical page.
        private fun selectSymbolAndPage(symbolPick: MutableState<String>, page: MutableIntState, s: String) {
            symbolPick.value = s
            // 1 is the technical page in invoke's when.
            page.intValue = 1
        }

        /**
         * Clearing this flag removes AssetPickerSheet from the narrow technical page.
         */
        internal fun hidePicker(picker: MutableState<Boolean>) {
            picker.value = false
        }

        /**
         * Choosing a symbol here also closes the sheet and leaves page as it is.
         */
        internal fun selectSymbolAndHidePicker(symbolPick: MutableState<String>, picker: MutableState<Boolean>, s: String) {
            symbolPick.value = s
            picker.value = false
        }

        /**
         * Setting this flag makes invoke compose AssetPickerSheet on the next pass, but only when
         * page is 1 and the layout is narrow.
         */
        internal fun showPicker(picker: MutableState<Boolean>) {
            picker.value = true
        }

        private fun setInterval(interval: MutableState<String>, s: String) {
            // Only the holder changes, so chartInterval in this instance keeps its constructor
            // value until the caller builds a new instance.
            interval.value = s
        }

        // Picks an event and switches to the events page.
        private fun selectEventAndPage(eventId: MutableState<String?>, page: MutableIntState, s: String) {
            eventId.value = s
            // 2 selects the events page, where the now non-null eventId requests the detail pane.
            page.intValue = 2
        }
    }
}
