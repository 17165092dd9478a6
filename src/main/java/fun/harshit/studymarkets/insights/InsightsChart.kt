/*
 * Draws an interactive market chart as four stacked canvases: a price panel, an RSI panel, a MACD
 * panel and a time axis. The caller owns the visible window (Win) and the crosshair index.
 * Gestures and accessibility actions compute a new window through ChartMath and report it through
 * onWin, and they report crosshair moves through onCross. Every panel keeps a right gutter for
 * labels, maps a candle index to x with ChartMath.xOf and maps values to y with its own scale. The
 * pointer handlers read the current window and callbacks through rememberUpdatedState holders, so
 * handlers keyed only on the candle count still see fresh values.
 */
package `fun`.harshit.studymarkets.insights

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import app.ui.Sizes
import app.ui.Spacing
import app.ui.appTheme

/**
 * Gestures build each new window from the last win passed in, so the caller must feed the value it
 * gets from onWin back into win. If it does not, repeated zooms or pans all start again from the
 * same window.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun InsightsChart(
    data: ChartData,
    symbol: String,
    win: Win,
    onWin: (Win) -> Unit,
    crossIndex: Int?,
    onCross: (Int?) -> Unit,
    modifier: Modifier = Modifier,
    layers: ChartLayers = ChartLayers(),
    priceHeight: Dp = 240.dp,
) {
    // The candle count is the key of every pointerInput block below, so the gesture handlers
    // restart only when the number of candles changes.
    val total = data.candles.size
    val tm = rememberTextMeasurer()
    val type = appTheme().type
    val ink = appTheme().ink
    // The same gutter is kept in Dp for the gesture code and in pixels for the draw functions.
    // Both must describe the same strip, or taps and drawing would disagree on where the plot
    // ends.
    val gutter = 46.dp
    val gutterPx = with(LocalDensity.current) { gutter.toPx() }
    // Gesture handlers read the latest window and callbacks through these states.
    val winNow = rememberUpdatedState(win)
    val onWinNow = rememberUpdatedState(onWin)
    val onCrossNow = rememberUpdatedState(onCross)
    // Markers depend only on the data, so panning or zooming does not recompute them. The
    // accessibility summary is rebuilt whenever the data, the window or the symbol changes.
    val markers = remember(data) { ChartMath.markers(data) }
    val summary = remember(data, win, symbol) { ChartMath.summary(data, win, symbol) }
    Column(
        modifier.fillMaxWidth().semantics {
            contentDescription = summary
            customActions = listOf(
                CustomAccessibilityAction("Zoom in", ChartThunk(total, onWinNow, winNow, 1) as () -> Boolean),
                CustomAccessibilityAction("Zoom out", ChartThunk(total, onWinNow, winNow, 2) as () -> Boolean),
                CustomAccessibilityAction("Earlier", ChartThunk(total, onWinNow, winNow, 3) as () -> Boolean),
                CustomAccessibilityAction("Later", ChartThunk(total, onWinNow, winNow, 0) as () -> Boolean),
            )
        },
    ) {
        // Holds the full measured width, gutter included, and starts at 1f until the first
        // onSizeChanged. The handlers subtract the gutter themselves to get the plot width.
        val widthPx = remember { mutableFloatStateOf(1f) }
        val zoom = InsightsChartZoomLambda(total, gutter, onWinNow, winNow, widthPx)
        Column(
            Modifier
                .fillMaxWidth()
                .onSizeChanged { widthPx.floatValue = it.width.toFloat() }
                // A tap puts the crosshair on a candle and a double tap resets the window; a
                // horizontal drag pans, a long press then drag moves the crosshair and two fingers
                // zoom.
                .pointerInput(total) { InsightsChartWindowSync(total, onWinNow, onCrossNow, gutter, widthPx, winNow)(this) }
                .pointerInput(total) { InsightsChartPanLambda(gutter, total, widthPx, winNow, onWinNow)(this) }
                .pointerInput(total) { InsightsChartCrossLambda(gutter, onCrossNow, widthPx, winNow)(this) }
                .pointerInput(total) { awaitEachGesture { with(zoom) { invoke() } } }
                .pointerInput(total) {
                    awaitEachGesture {
                        val event = awaitPointerEvent()
                        // Only scroll events are handled here; any other event passes through
                        // unconsumed to the other handlers. A negative vertical scroll delta zooms
                        // by 1.5 and any other delta zooms by 1/1.5. The anchor is the pointer's
                        // share of the plot width: with a width of 646px, a 46px gutter and x=300,
                        // the anchor is 300/600 = 0.5.
                        if (event.type == PointerEventType.Scroll) {
                            val change = event.changes.first()
                            val anchor = (change.position.x / (widthPx.floatValue - gutter.toPx())).coerceIn(0f, 1f)
                            val factor = if (change.scrollDelta.y < 0f) 1.5f else 1f / 1.5f
                            onWinNow.value(ChartMath.zoom(total, winNow.value, factor, anchor))
                            change.consume()
                        }
                    }
                },
        ) {
            val tick = type.small
            // The ink colour is passed to the draw function objects as its packed bits converted
            // to Long.
            val inkBits = ink.value.toLong()
            // The price canvas gets its draw lambda from a function object that receives the text
            // measurer, the window, markers, layers, the crosshair and the gutter.
            Canvas(
                Modifier.fillMaxWidth().height(priceHeight),
                ChartDrawFunction(tm, tick, inkBits, data, win, markers, layers, crossIndex, gutterPx) as DrawScope.() -> Unit,
            )
            // This canvas and the next receive identical arguments apart from the trailing 1 or 0,
            // which selects the ChartRenderFunction panel, and their heights.
            Canvas(
                Modifier.fillMaxWidth().padding(top = Spacing.sm).height(Sizes.rsiPanel + Spacing.xl),
                ChartRenderFunction(tm, tick, inkBits, data, win, crossIndex, gutterPx, 1) as DrawScope.() -> Unit,
            )
            Canvas(
                Modifier.fillMaxWidth().padding(top = Spacing.sm).height(Sizes.panel + Spacing.xl),
                ChartRenderFunction(tm, tick, inkBits, data, win, crossIndex, gutterPx, 0) as DrawScope.() -> Unit,
            )
            // The time axis is drawn inline and converts the Dp gutter to pixels here.
            Canvas(Modifier.fillMaxWidth().padding(top = Spacing.xxs).height(Sizes.panel)) {
                drawTimeAxis(tm, tick, ink, data, win, gutter.toPx())
            }
        }
    }
}

private fun DrawScope.drawPrice(
    tm: TextMeasurer, tick: TextStyle, ink: Color, c: ChartData, w: Win,
    markers: List<Marker>, layers: ChartLayers, cross: Int?, gutter: Float,
) {
        // Empty data or an empty window draws nothing. This also keeps the per-candle width below
        // from dividing by zero.
        if (c.candles.isEmpty() || w.visible <= 0) return
        // The plot stops at the gutter; the tick labels and the last-price tag are drawn to its
        // right.
        val plotW = size.width - gutter
        val h = size.height
        val math = ChartMath
        // The bands layer flag goes into the range, so when bands are shown the vertical scale
        // also fits them.
        val range = math.range(c, w, layers.bands)
        val muted = appTheme().inkMuted
        // About five tick values are requested, and ticks whose y falls outside the panel are
        // skipped.
        val iterator = math.ticks(range.lo, range.hi, 5).iterator()
        while (iterator.hasNext()) {
            val value = iterator.next()
            val tickY = drawPriceY(range, h, value)
            if (!(tickY < 0f) && !(tickY > h)) {
                drawLine(
                    ink.copy(alpha = 0.08f),
                    Offset(0f, tickY),
                    Offset(plotW, tickY),
                    strokeWidth = 1.dp.toPx(),
                )
                val text = tm.measure(Fmt.price(value), tick.copy(color = muted), softWrap = false, maxLines = 1)
                val textX = 4.dp.toPx() + plotW
                val textH = text.size.height.toFloat()
                // The label is centred on its tick and then clamped inside the panel. With textH
                // 14 and a tick at y=2, the top would be -5, so it is clamped to 0.
                drawText(text, topLeft = Offset(textX, (tickY - textH / 2f).coerceIn(0f, h - textH)))
            }
        }
        val indicators = c.indicators
        if (layers.bands && indicators.bbUpper.isNotEmpty() && indicators.bbLower.isNotEmpty()) {
            // Fill between the bands: upper edge left to right, lower edge back right to left.
            val path = Path()
            val lowerPoints = ArrayList<Offset>()
            var i = w.first.coerceAtLeast(0)
            // Bounding the loop by both band series keeps the indexing in range when the two
            // series are shorter than the window.
            val end = minOf(w.end, minOf(indicators.bbUpper.size, indicators.bbLower.size))
            var started = false
            while (i < end) {
                val upper = indicators.bbUpper[i]
                val lower = indicators.bbLower[i]
                // Indexes where either band is null are simply left out, so the fill joins
                // straight across the gap instead of breaking like a polyline.
                if (upper != null && lower != null) {
                    val x = ChartMath.xOf(i, w, plotW)
                    if (!started) {
                        path.moveTo(x, drawPriceY(range, h, upper))
                        started = true
                    } else {
                        path.lineTo(x, drawPriceY(range, h, upper))
                    }
                    lowerPoints.add(Offset(x, drawPriceY(range, h, lower)))
                }
                i++
            }
            if (started) {
                // The lower edge is walked back from right to left, so the outline forms one
                // polygon and does not cross itself.
                for (p in lowerPoints.asReversed()) {
                    path.lineTo(p.x, p.y)
                }
                path.close()
                drawPath(path, appTheme().accent.copy(alpha = 0.08f))
            }
            polyline(indicators.bbUpper, w, plotW, appTheme().accent.copy(alpha = 0.45f), 1.dp.toPx()) {
                drawPriceY(range, h, it)
            }
            polyline(indicators.bbLower, w, plotW, appTheme().accent.copy(alpha = 0.45f), 1.dp.toPx()) {
                drawPriceY(range, h, it)
            }
        }
        // The candle body takes 62% of each candle's slot, clamped between 1.5dp and 14dp. For
        // example, plotW 600px with 100 visible candles gives 3.72px.
        val bodyW = (plotW / w.visible * 0.62f).coerceIn(1.5.dp.toPx(), 14.dp.toPx())
        var i = w.first.coerceAtLeast(0)
        val candleEnd = minOf(w.end, c.candles.size)
        while (i < candleEnd) {
            val candle = c.candles[i]
            val x = ChartMath.xOf(i, w, plotW)
            // A candle whose close equals its open is coloured as an up candle.
            val color = if (candle.c >= candle.o) {
                appTheme().up
            } else {
                appTheme().down
            }
            drawLine(
                color,
                Offset(x, drawPriceY(range, h, candle.h)),
                Offset(x, drawPriceY(range, h, candle.l)),
                strokeWidth = 1.dp.toPx(),
            )
            val top = drawPriceY(range, h, maxOf(candle.o, candle.c))
            val bottom = drawPriceY(range, h, minOf(candle.o, candle.c))
            // The body is at least 1dp tall, so a candle with equal open and close still shows.
            drawRect(color, Offset(x - bodyW / 2, top), Size(bodyW, (bottom - top).coerceAtLeast(1.dp.toPx())))
            i++
        }
        // The EMAs are drawn 200, then 50, then 20, so the shortest average lies on top.
        val emaWidth = 1.4.dp.toPx()
        if (layers.ema200) {
            polyline(indicators.ema200, w, plotW, seriesColor(2), emaWidth) { drawPriceY(range, h, it) }
        }
        if (layers.ema50) {
            polyline(indicators.ema50, w, plotW, seriesColor(1), emaWidth) { drawPriceY(range, h, it) }
        }
        if (layers.ema20) {
            polyline(indicators.ema20, w, plotW, seriesColor(0), emaWidth) { drawPriceY(range, h, it) }
        }
        // Levels are ordered strongest first, with a null strength counting as 0. This order sets
        // both the sequence in which label boxes go to place and the indexing into its result.
        val levels = ChartMath.visibleLevels(c.levels, range).sortedWith(Comparator { a, b ->
            val strengthB = b.strength ?: 0.0
            val strengthA = a.strength ?: 0.0
            compareValues(strengthB, strengthA)
        })
        for (level in levels) {
            // Every visible level gets its dashed line, even when its label is later left out.
            dashed(
                (if (level.isSupport) appTheme().up else appTheme().down).copy(alpha = 0.75f),
                Offset(0f, drawPriceY(range, h, level.price)), Offset(plotW, drawPriceY(range, h, level.price)),
                1.dp.toPx(),
            )
        }
        val levelBoxes = ArrayList<LabelBox>()
        for (level in levels) {
            val tagSize = tm.measure(
                levelTag(level),
                tick,
                softWrap = false,
                maxLines = 1,
            ).size
            val tagW = tagSize.width.toFloat()
            val boxX = plotW - tagW - 8.dp.toPx()
            val levelY = drawPriceY(range, h, level.price)
            val tagH = tagSize.height.toFloat()
            // The tag box sits just above the level line, right-aligned 8dp inside the plot. Its
            // width includes 6dp of padding.
            levelBoxes.add(LabelBox(boxX, levelY - tagH - 1.dp.toPx(), 6.dp.toPx() + tagW, tagH))
        }
        // The result is read by position, one nullable entry per input box, and null means the
        // label was not placed.
        val placedLevels = ChartMath.place(levelBoxes, LabelBox(0f, 0f, plotW, h))
        var levelIndex = 0
        for (level in levels) {
            val box = placedLevels[levelIndex]
            if (box != null) {
                val color = if (level.isSupport) appTheme().up else appTheme().down
                drawRoundRect(
                    appTheme().surface.copy(alpha = 0.78f), Offset(box.x, box.y),
                    Size(box.w, box.h), CornerRadius(3.dp.toPx()),
                )
                label(
                    tm,
                    levelTag(level),
                    tick,
                    color,
                    Offset(3.dp.toPx() + box.x, box.y),
                )
            }
            levelIndex++
        }
        // Only markers whose index lies inside the window are drawn or labelled.
        val visibleMarkers = ArrayList<Marker>()
        for (marker in markers) {
            if (marker.index >= w.first && marker.index < w.end) {
                visibleMarkers.add(marker)
            }
        }
        // Newest markers first; only the first six get a text label.
        val newestFirst = visibleMarkers.asReversed()
        val labeled = newestFirst.take(6)
        val arrow = 5.dp.toPx()
        // Every visible marker is drawn. A dir of -1 gets a downward arrow above the price, 1 gets
        // an upward arrow below it, and any other value gets a dot.
        for (marker in newestFirst) {
            val x = ChartMath.xOf(marker.index, w, plotW)
            val markerY = drawPriceY(range, h, marker.price)
            if (marker.dir == -1) {
                drawArrow(Offset(x, markerY - 3.dp.toPx()), arrow, false, appTheme().down)
            } else if (marker.dir == 1) {
                drawArrow(Offset(x, markerY + 3.dp.toPx()), arrow, true, appTheme().up)
            } else {
                drawCircle(appTheme().inkMuted, 3.dp.toPx(), Offset(x, markerY))
            }
        }
        val markerBoxes = ArrayList<LabelBox>()
        for (marker in labeled) {
            val text = tm.measure(
                signalTag(marker),
                tick,
                softWrap = false,
                maxLines = 1,
            )
            val x = ChartMath.xOf(marker.index, w, plotW)
            val textW = text.size.width.toFloat()
            // The label is centred on the marker's x and kept within the plot width.
            val boxX = (x - textW / 2f).coerceIn(0f, plotW - textW)
            val markerY = drawPriceY(range, h, marker.price)
            val boxY: Float
            // Labels for a dir of zero or above go below the arrow, and negative ones go above it.
            // A dot marker with dir 0 is therefore labelled below.
            if (marker.dir >= 0) {
                val below = markerY + 3.dp.toPx() + arrow
                boxY = below + 1.dp.toPx()
            } else {
                boxY = markerY - 3.dp.toPx() - arrow - text.size.height - 1.dp.toPx()
            }
            markerBoxes.add(LabelBox(boxX, boxY, textW, text.size.height.toFloat()))
        }
        // The level labels that were already placed come first in the next place call, so the
        // marker labels are fitted around them.
        val keptLevelBoxes = ArrayList<LabelBox>()
        for ((index, _) in levelBoxes.withIndex()) {
            val box = placedLevels[index]
            if (box != null) {
                keptLevelBoxes.add(box)
            }
        }
        val placedMarkers = ChartMath.place(keptLevelBoxes + markerBoxes, LabelBox(0f, 0f, plotW, h), 2)
        var placedLevelCount = 0
        if (placedLevels.isNotEmpty()) {
            for (item in placedLevels) {
                if (item != null) {
                    placedLevelCount++
                }
            }
        }
        // keptLevelBoxes holds exactly placedLevelCount boxes. Dropping that many entries leaves
        // the results that line up with labeled, and getOrNull covers a shorter list.
        val markerSlots = placedMarkers.drop(placedLevelCount)
        var markerIndex = 0
        for (marker in labeled) {
            val box = markerSlots.getOrNull(markerIndex)
            if (box != null) {
                drawRoundRect(
                    appTheme().surface.copy(alpha = 0.78f), Offset(box.x - 2.dp.toPx(), box.y),
                    Size(4.dp.toPx() + box.w, box.h), CornerRadius(3.dp.toPx()),
                )
                label(
                    tm,
                    signalTag(marker),
                    tick,
                    if (marker.dir > 0) {
                        appTheme().up
                    } else if (marker.dir < 0) {
                        appTheme().down
                    } else {
                        appTheme().inkMuted
                    },
                    Offset(box.x, box.y),
                )
            }
            markerIndex++
        }
        val candles = c.candles
        // The last candle inside the window, not the last in the data, gets the price line and the
        // gutter tag.
        val last = candles.getOrNull(minOf(w.end, c.candles.size) - 1)
        if (last != null) {
            val color = if (last.c >= last.o) appTheme().up else appTheme().down
            val lastY = drawPriceY(range, h, last.c)
            drawLine(
                color.copy(alpha = 0.5f), Offset(0f, lastY),
                Offset(plotW, lastY),
                strokeWidth = 0.5.dp.toPx(),
            )
            val text = tm.measure(
                Fmt.price(last.c),
                tick.copy(color = appTheme().surface),
                softWrap = false,
                maxLines = 1,
            )
            val textH = text.size.height.toFloat()
            // The tag is centred on the close and clamped inside the panel, like the tick labels.
            val tagY = (lastY - textH / 2f).coerceIn(0f, h - textH)
            drawRoundRect(
                color, Offset(1.dp.toPx() + plotW, tagY),
                Size(6.dp.toPx() + text.size.width, textH), CornerRadius(3.dp.toPx()),
            )
            drawText(text, topLeft = Offset(4.dp.toPx() + plotW, tagY))
        }
        // The crosshair is drawn only when its index is inside the window. A null or off-screen
        // index ends drawing here.
        if (cross == null || !(w.first until w.end).contains(cross)) {
            return
        }
        val crossX = ChartMath.xOf(cross, w, plotW)
        drawLine(ink.copy(alpha = 0.45f), Offset(crossX, 0f), Offset(crossX, h), strokeWidth = 1.dp.toPx())
        val crossCandle = c.candles.getOrNull(cross)
        if (crossCandle != null) {
            // The horizontal crosshair line marks the close of the candle under the crosshair.
            drawLine(
                ink.copy(alpha = 0.3f),
                Offset(0f, drawPriceY(range, h, crossCandle.c)),
                Offset(plotW, drawPriceY(range, h, crossCandle.c)),
                strokeWidth = 1.dp.toPx(),
            )
        }
}

/**
 * Gives every price-to-y conversion in the price panel one shared scale from the computed range.
 */
private fun drawPriceY(range: PRange, h: Float, v: Double): Float {
    return ChartMath.yOf(v, range, h)
}

private fun DrawScope.drawRsi(
    tm: TextMeasurer, tick: TextStyle, ink: Color, c: ChartData, w: Win,
    cross: Int?, gutter: Float,
) {
        val plotW = size.width - gutter
        val h = size.height
        // The zones above 70 and below 30 are shaded. With h=100, 70 maps to y=30 and 30 maps to
        // y=70.
        drawRect(appTheme().inkMuted.copy(alpha = 0.07f), Offset(0f, 0f), Size(plotW, drawRsiY(h, 70.0)))
        drawRect(
            appTheme().inkMuted.copy(alpha = 0.07f), Offset(0f, drawRsiY(h, 30.0)),
            Size(plotW, h - drawRsiY(h, 30.0)),
        )
        dashed(
            ink.copy(alpha = 0.25f), Offset(0f, drawRsiY(h, 70.0)),
            Offset(plotW, drawRsiY(h, 70.0)), 1.dp.toPx(),
        )
        dashed(
            ink.copy(alpha = 0.25f),
            Offset(0f, drawRsiY(h, 30.0)),
            Offset(plotW, drawRsiY(h, 30.0)),
            1.dp.toPx(),
        )
        // The 70 and 30 labels sit in the gutter, 6dp above their lines.
        for (value in listOf(70.0, 30.0)) {
            label(
                tm,
                value.toInt().toString(),
                tick,
                appTheme().inkMuted,
                Offset(4.dp.toPx() + plotW, drawRsiY(h, value) - 6.dp.toPx()),
            )
        }
        polyline(
            c.indicators.rsi14,
            w,
            plotW,
            seriesColor(3),
            1.5.dp.toPx()
        ) { drawRsiY(h, it) }
        // The header shows RSI at the crosshair, or at the last candle of the window when there is
        // no crosshair. The index is clamped to the series, and an empty series yields null, so no
        // number is shown.
        val number = c.indicators.rsi14.getOrNull(
            (cross ?: (w.end - 1)).coerceIn(
                0,
                maxOf(0, c.indicators.rsi14.size - 1),
            ),
        )
        panelFrame(
            tm, tick, ink,
            "RSI 14" + (if (number != null) "  " + Fmt.plain(number, 1) else ""),
            plotW,
        )
        if (cross == null || !(w.first until w.end).contains(cross)) {
            return
        }
        val crossX = ChartMath.xOf(cross, w, plotW)
        drawLine(ink.copy(alpha = 0.35f), Offset(crossX, 0f), Offset(crossX, h), strokeWidth = 1.dp.toPx())
}

/**
 * Maps 0 to 100 onto the bottom and top of the panel: with h=200, a value of 25 gives (1-0.25)*200
 * = 150.
 */
private fun drawRsiY(h: Float, v: Double): Float {
    return ((1 - v / 100.0) * h).toFloat()
}

private fun DrawScope.drawMacd(
    tm: TextMeasurer, tick: TextStyle, ink: Color, c: ChartData, w: Win,
    cross: Int?, gutter: Float,
) {
        val plotW = size.width - gutter
        val h = size.height
        val macd = c.indicators.macd
        // Without MACD data the panel draws only its frame and a notice.
        if (macd == null) {
            panelFrame(tm, tick, ink, "MACD (not available)", plotW)
            return
        }
        // amp is the largest absolute value of the MACD, signal and histogram inside the window.
        // It gives a scale that is symmetric around a zero line at half height.
        var amp = 0.0
        var i = w.first.coerceAtLeast(0)
        val end = w.end
        while (i < end) {
            for (series in listOf(macd.macd, macd.signal, macd.hist)) {
                val number = series.getOrNull(i)
                if (number != null) {
                    amp = maxOf(amp, Math.abs(number))
                }
            }
            i++
        }
        // An all-zero or empty window sets amp to 1, so macdY never divides by zero.
        if (amp <= 0.0) {
            amp = 1.0
        }
        drawLine(
            ink.copy(alpha = 0.2f), Offset(0f, macdY(h, amp, 0.0)), Offset(plotW, macdY(h, amp, 0.0)),
            strokeWidth = 1.dp.toPx(),
        )
        // Histogram bars take 60% of each candle slot, clamped between 1dp and 10dp.
        val barW = (plotW / w.visible * 0.6f).coerceIn(1.dp.toPx(), 10.dp.toPx())
        var bar = w.first.coerceAtLeast(0)
        val barEnd = minOf(w.end, macd.hist.size)
        while (bar < barEnd) {
            val value = macd.hist[bar]
            if (value != null) {
                val x = ChartMath.xOf(bar, w, plotW)
                // Each bar spans from the zero line to its value, and min picks the upper edge for
                // both signs. Its height is at least 1px.
                drawRect(
                    (if (value >= 0.0) appTheme().up else appTheme().down).copy(alpha = 0.55f),
                    Offset(x - barW / 2, Math.min(macdY(h, amp, value), macdY(h, amp, 0.0))),
                    Size(barW, Math.abs(macdY(h, amp, value) - macdY(h, amp, 0.0)).coerceAtLeast(1f)),
                )
            }
            bar++
        }
        polyline(
            macd.macd,
            w,
            plotW,
            seriesColor(0),
            1.4.dp.toPx()
        ) { macdY(h, amp, it) }
        polyline(
            macd.signal,
            w,
            plotW,
            seriesColor(1),
            1.4.dp.toPx()
        ) { macdY(h, amp, it) }
        // As in the RSI header, the value comes from the crosshair or from the window's last
        // candle, with the index clamped.
        val number = macd.hist.getOrNull(
            (cross ?: (w.end - 1)).coerceIn(
                0,
                maxOf(0, macd.hist.size - 1),
            ),
        )
        panelFrame(
            tm, tick, ink,
            "MACD" + (if (number != null) "  hist " + Fmt.plain(number, 2) else ""), plotW,
        )
        if (cross == null || !(w.first until w.end).contains(cross)) {
            return
        }
        val crossX = ChartMath.xOf(cross, w, plotW)
        drawLine(ink.copy(alpha = 0.35f), Offset(crossX, 0f), Offset(crossX, h), strokeWidth = 1.dp.toPx())
}

/**
 * Zero maps to h/2 and ±amp to the bottom and top edges. With h=100 and amp=2, v=1 gives 25, v=-2
 * gives 100, and v=3 gives -25, which is clamped to 0.
 */
private fun macdY(h: Float, amp: Double, v: Double): Float {
    return ((1 - v / amp) * (h / 2f)).toFloat().coerceIn(0f, h)
}

private fun DrawScope.drawTimeAxis(
    tm: TextMeasurer, tick: TextStyle, ink: Color, c: ChartData, w: Win, gutter: Float,
) {
        if (c.candles.isEmpty() || w.visible <= 0) {
            return
        }
        val plotW = size.width - gutter
        var lastEnd = -1f
        var index = 0
        // Up to four labels are placed at fractions of the window. For first=100 and visible=50,
        // the indexes are 100, 116, 132 and 149, each clamped to the candles.
        for (fraction in listOf(0f, 0.33f, 0.66f, 1f)) {
            val candleIndex = (w.first + (fraction * (w.visible - 1)).toInt()).coerceIn(
                0,
                c.candles.size - 1,
            )
            val text = tm.measure(
                ChartMath.timeLabel(
                    c.candles[candleIndex].t, c.interval
                ),
                tick.copy(color = appTheme().inkMuted),
                softWrap = false,
                maxLines = 1,
            )
            val x = ChartMath.xOf(candleIndex, w, plotW)
            val textW = text.size.width.toFloat()
            val textX = (x - textW / 2f).coerceIn(0f, plotW - textW)
            // Skip labels that would overlap the previously drawn one; the first is always drawn.
            if (textX > lastEnd + 6.dp.toPx() || index == 0) {
                drawText(text, topLeft = Offset(textX, 0f))
                lastEnd = textX + textW
            }
            index++
        }
}

/**
 * Draws a triangle whose tip is at the given point, with a base 1.6·len wide and len away: below
 * the tip when up is true, above it otherwise.
 */
private fun DrawScope.drawArrow(tip: Offset, len: Float, up: Boolean, color: Color) {
    val path = Path()
    if (up) {
        path.moveTo(tip.x, tip.y)
        path.lineTo(tip.x - 0.8f * len, tip.y + len)
        path.lineTo(tip.x + 0.8f * len, tip.y + len)
    } else {
        path.moveTo(tip.x, tip.y)
        path.lineTo(tip.x - 0.8f * len, tip.y - len)
        path.lineTo(tip.x + 0.8f * len, tip.y - len)
    }
    path.close()
    drawPath(path, color)
}

private fun DrawScope.dashed(color: Color, from: Offset, to: Offset, width: Float) {
    // The dash pattern is 6dp on and 4dp off.
    drawLine(color, from, to, strokeWidth = width, pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())))
}

/**
 * Draws one series across the window. A null value ends the current segment, and the next non-null
 * value starts a new one with moveTo, so gaps stay open.
 */
private fun DrawScope.polyline(
    values: List<Double?>, w: Win, plotW: Float, color: Color, stroke: Float,
    yOf: (Double) -> Float,
) {
    val path = Path()
    var started = false
    var i = w.first.coerceAtLeast(0)
    // Bounding by values.size lets a series shorter than the window stop early.
    val end = minOf(w.end, values.size)
    while (i < end) {
        val value = values[i]
        if (value == null) {
            started = false
        } else {
            val x = ChartMath.xOf(i, w, plotW)
            val y = yOf(value)
            if (!started) {
                path.moveTo(x, y)
                started = true
            } else {
                path.lineTo(x, y)
            }
        }
        i++
    }
    drawPath(path, color, style = Stroke(width = stroke, cap = StrokeCap.Round))
}

/**
 * Cycles through the theme's accent colours by index, and falls back to the primary colour when
 * there are none.
 */
private fun DrawScope.seriesColor(index: Int): Color {
    val series = appTheme().accents
    return if (series.isEmpty()) {
        appTheme().primary
    } else {
        series[index % series.size]
    }
}

/**
 * Draws hairlines along the top and bottom of the plot and the panel title in the top-left corner.
 */
private fun DrawScope.panelFrame(tm: TextMeasurer, tick: TextStyle, ink: Color, title: String, plotW: Float) {
    drawLine(ink.copy(alpha = 0.1f), Offset(0f, 0f), Offset(plotW, 0f), strokeWidth = 1.dp.toPx())
    drawLine(
        ink.copy(alpha = 0.1f),
        Offset(0f, size.height - 1f),
        Offset(plotW, size.height - 1f),
        strokeWidth = 1.dp.toPx(),
    )
    label(
        tm,
        title,
        tick,
        appTheme().inkMuted,
        Offset(4.dp.toPx(), 2.dp.toPx()),
    )
}

/**
 * Measures with clipping on a single line and draws at the given point. It returns the measured
 * size.
 */
private fun DrawScope.label(tm: TextMeasurer, text: String, style: TextStyle, color: Color, at: Offset): IntSize {
    val styled = style.copy(color = color)
    val layout = tm.measure(text, styled, overflow = TextOverflow.Clip, softWrap = false, maxLines = 1)
    drawText(layout, topLeft = at)
    return layout.size
}

private fun levelTag(level: Level): String {
    // A support level at a price with 3 touches reads "S <price> x3". A resistance level starts
    // with "R ", and a null touch count drops the suffix.
    return (if (level.isSupport) "S " else "R ") + Fmt.price(level.price) + if (level.touches == null) "" else " x" + level.touches
}

private fun signalTag(m: Marker): String {
    // A blank label falls back to the signal type. A label longer than 12 characters keeps 11 and
    // adds a dot. A count of 3 adds " +2".
    var label = m.signal.label
    if (label.isBlank()) {
        label = m.signal.type
    }
    if (label.length > 12) {
        label = label.substring(0, 11) + "."
    }
    return label + if (m.count > 1) " +" + (m.count - 1) else ""
}

/** The price panel (the body of [ChartDrawFunction]). */
@JvmName("drawPrice")
fun drawPrice(
    tm: TextMeasurer, tick: TextStyle, ink: Color, c: ChartData, w: Win,
    markers: List<Marker>, layers: ChartLayers, cross: Int?, gutter: Float, scope: DrawScope,
): Any {
    // Runs the DrawScope extension on the given scope and returns Unit as the result.
    scope.drawPrice(tm, tick, ink, c, w, markers, layers, cross, gutter)
    return Unit
}

/** The RSI panel (a body of [ChartRenderFunction]). */
@JvmName("drawRsi")
fun drawRsi(tm: TextMeasurer, tick: TextStyle, ink: Color, c: ChartData, w: Win, cross: Int?, gutter: Float, scope: DrawScope): Any {
    scope.drawRsi(tm, tick, ink, c, w, cross, gutter)
    return Unit
}

/** The MACD panel (a body of [ChartRenderFunction]). */
@JvmName("drawMacd")
fun drawMacd(tm: TextMeasurer, tick: TextStyle, ink: Color, c: ChartData, w: Win, cross: Int?, gutter: Float, scope: DrawScope): Any {
    scope.drawMacd(tm, tick, ink, c, w, cross, gutter)
    return Unit
}

// Zoom out uses 1 / 1.5, so zooming in and then out gives back about the same span; the pan
// actions move by a third of the visible candles. Each is an accessibility action, so it answers
// true.

fun zoomIn(total: Int, onWinNow: State<(Win) -> Unit>, winNow: State<Win>): Any {
    onWinNow.value(ChartMath.zoom(total, winNow.value, 1.5f))
    return true
}

fun zoomOut(total: Int, onWinNow: State<(Win) -> Unit>, winNow: State<Win>): Any {
    onWinNow.value(ChartMath.zoom(total, winNow.value, 1f / 1.5f))
    return true
}

fun panLeft(total: Int, onWinNow: State<(Win) -> Unit>, winNow: State<Win>): Any {
    // Pans back by a third of the visible candles: with 90 visible, the shift is -30.
    onWinNow.value(ChartMath.pan(total, winNow.value, -winNow.value.visible / 3f))
    return true
}

fun panRight(total: Int, onWinNow: State<(Win) -> Unit>, winNow: State<Win>): Any {
    onWinNow.value(ChartMath.pan(total, winNow.value, winNow.value.visible / 3f))
    return true
}

/** Horizontal drags pan the window by the number of bars the finger moved over. */
fun applyPan(
    scope: PointerInputScope, gutter: Float, total: Int, widthPx: MutableFloatState, winNow: State<Win>,
    onWinNow: State<(Win) -> Unit>, change: PointerInputChange, dragAmount: Float,
): Any {
    // Consuming the change keeps other handlers from also acting on this drag. Width 646, gutter
    // 46 and 60 visible give 10px per bar, so a 50px drag to the right pans by -5 bars. The
    // visible count is floored at 1 so the division stays finite.
    change.consume()
    val pxPerBar = (widthPx.floatValue - with(scope) { gutter.dp.toPx() }) / winNow.value.visible.coerceAtLeast(1)
    onWinNow.value(ChartMath.pan(total, winNow.value, -dragAmount / pxPerBar))
    return Unit
}

/** The crosshair on the candle under [x], clamped to the plot. */
private fun crossAt(scope: PointerInputScope, gutter: Float, winNow: State<Win>, widthPx: MutableFloatState, onCrossNow: State<(Int?) -> Unit>, x: Float) {
    // The plot width is floored at 0 before clamping, because coerceIn throws when its upper bound
    // is below its lower bound, as it would be when the view is narrower than the gutter.
    val plotW = widthPx.floatValue - with(scope) { gutter.dp.toPx() }
    onCrossNow.value(ChartMath.indexAt(x.coerceIn(0f, plotW.coerceAtLeast(0f)), winNow.value, plotW))
}

/** A tap puts the crosshair on the tapped bar; a tap in the right gutter counts as the last. */
@JvmName("onTap")
fun onTap(scope: PointerInputScope, gutter: Float, winNow: State<Win>, widthPx: MutableFloatState, onCrossNow: State<(Int?) -> Unit>, offset: Offset?): Any {
    // A null offset is treated as x=0, which puts the crosshair on the first visible bar.
    crossAt(scope, gutter, winNow, widthPx, onCrossNow, offset?.x ?: 0f)
    return Unit
}

/** A long press shows the crosshair where it is held. */
@JvmName("onLongPress")
fun onLongPress(scope: PointerInputScope, gutter: Float, winNow: State<Win>, widthPx: MutableFloatState, onCrossNow: State<(Int?) -> Unit>, offset: Offset?): Any {
    crossAt(scope, gutter, winNow, widthPx, onCrossNow, offset?.x ?: 0f)
    return Unit
}

/** Dragging after the long press moves the crosshair along the bars. */
@JvmName("onLongPressDrag")
fun onLongPressDrag(scope: PointerInputScope, gutter: Float, winNow: State<Win>, widthPx: MutableFloatState, onCrossNow: State<(Int?) -> Unit>, change: PointerInputChange, dragAmount: Offset?): Any {
    // The crosshair follows the pointer's absolute position; dragAmount is not used.
    change.consume()
    crossAt(scope, gutter, winNow, widthPx, onCrossNow, change.position.x)
    return Unit
}

/** A double tap resets the window and clears the crosshair. */
@JvmName("onDoubleTap")
fun onDoubleTap(total: Int, onWinNow: State<(Win) -> Unit>, onCrossNow: State<(Int?) -> Unit>, offset: Offset?): Any {
    // The window goes back to ChartMath's initial window for the candle count, and the crosshair
    // is cleared.
    onWinNow.value(ChartMath.initialWin(total))
    onCrossNow.value(null)
    return Unit
}
