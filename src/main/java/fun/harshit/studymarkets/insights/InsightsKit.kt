/*
 * Compose building blocks for the insights screens, all styled through appTheme() and
 * the shared spacing tokens. ResourceGate and FreshnessLine read one CachedResult: saved data
 * is always shown first, and only when there is none does the resource's error or loading state
 * take over. Sparkline and StudyChart map each value into canvas height by subtracting the lowest
 * value and dividing by the value range, which falls back to 1.0 when every value is equal.
 * Colours for changes come from Tones through toneColor, so a number's colour and text are derived
 * from the same value. InsightsPullRefresh owns its own refreshing flag and haptics, and
 * InsightsFooter ends every page with the fixed disclaimer.
 */
package `fun`.harshit.studymarkets.insights

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import app.ui.AppCard
import app.ui.Corners
import app.ui.EmptyState
import app.ui.ErrorState
import app.ui.KitIcon
import app.ui.KitIcons
import app.ui.LoadingSkeleton
import app.ui.Sizes
import app.ui.Spacing
import app.ui.StaleBadge
import app.ui.appTheme
import app.ui.pressable
import app.ui.tabularFigures

/**
 * Reusable Compose primitives for the insights screens. Charts are drawn
 * directly on a Canvas, without a chart library.
 */

private const val DISCLAIMER =
  "Educational analysis, not financial advice. Past reactions do not guarantee future ones."

/**
 * Maps a Tone to its palette colour; the when has no else branch, so a new Tone value needs its
 * own branch here.
 */
@Composable
fun toneColor(tone: Tone): Color = when (tone) {
  Tone.Up -> appTheme().up
  Tone.Down -> appTheme().down
  Tone.Warn -> appTheme().warn
  Tone.Neutral -> appTheme().inkMuted
}

/** A muted label followed by the tone-coloured percentage change. */
@Composable
fun changeSpan(
  label: String,
  value: Double?,
): AnnotatedString = buildAnnotatedString {
  withStyle(SpanStyle(color = appTheme().inkMuted)) {
    // The non-breaking space keeps the label and the percentage together when the text wraps.
    append(label + "\u00a0")
  }
  // The colour is derived from the same value that is formatted below, so a null or negative value
  // gets the matching tone and text.
  val color = toneColor(Tones.change(value))
  withStyle(SpanStyle(color = color, fontWeight = FontWeight.SemiBold)) {
    append(Fmt.pct(value, 1))
  }
}

/**
 * Formats as basis points only when bp is set, otherwise as a percentage with Fmt.pct's default
 * precision.
 */
fun changeText(value: Double?, bp: Boolean = false): String = if (bp) Fmt.bp(value) else Fmt.pct(value)

@Composable
fun ReactionGrid(
  reactions: Map<String, Double>,
  modifier: Modifier = Modifier,
  columns: Int = 4,
) {
  // Nothing is emitted for an empty result, so callers need no empty check of their own.
  val entries = Fmt.orderedReactions(reactions)
  if (entries.isEmpty()) return
  Column(
    modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(Spacing.xs),
  ) {
    // chunked splits the entries into rows of `columns`, e.g. 6 entries with columns 4 give rows
    // of 4 and 2; chunked throws for a columns value of zero or less.
    entries.chunked(columns).forEach { row ->
      Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
      ) {
        row.forEach { (key, value) ->
          Column(
            Modifier
              .weight(1f)
              .semantics(mergeDescendants = true) {
                // Merged semantics make a screen reader read each cell's label and value as one
                // item.
                contentDescription = Fmt.reactionLabel(key) + " " + Fmt.reactionText(key, value)
              },
          ) {
            Text(
              text = Fmt.reactionLabel(key),
              color = appTheme().inkMuted,
              overflow = TextOverflow.Ellipsis,
              maxLines = 1,
              style = appTheme().type.label,
            )
            Text(
              text = Fmt.reactionText(key, value),
              color = toneColor(Tones.change(value)),
              maxLines = 1,
              style = appTheme().type.small.merge(tab),
            )
          }
        }
        // Pad a short last row so its cells keep the same width.
        repeat(columns - row.size) {
          // For the 6-entry example, the short row of 2 gets 2 spacers, so its cells stay a
          // quarter of the width like those above.
          Spacer(Modifier.weight(1f))
        }
      }
    }
  }
}

@Composable
fun Sparkline(
  series: List<Double>,
  modifier: Modifier = Modifier,
  description: String? = null,
) {
  // At least two points are needed because x is divided by size - 1; a shorter series draws
  // nothing.
  if (series.size < 2) return
  // Direction compares only the last point with the first, so a flat series counts as up.
  val up = series.last() >= series.first()
  val color = if (up) appTheme().up else appTheme().down
  val label = description ?: "Trend ${if (up) "up" else "down"} over the last ${series.size} points"
  Canvas(modifier.semantics { contentDescription = label }) {
    val lo = series.min()
    // With all values equal the range would be 0, so 1.0 is used and every point sits at the
    // bottom inset, y = height - stroke.
    val range = (series.max() - lo).takeIf { it > 0.0 } ?: 1.0
    // For a 40 px tall canvas and a 3 px stroke, the lowest value lands at y = 37 and the highest
    // at y = 3.
    val stroke = 1.5.dp.toPx()
    // Inset by the stroke width so the line is not clipped at the edges.
    val points = series.mapIndexed { i, v ->
      Offset(
        size.width * i / (series.size - 1),
        ((1 - (v - lo) / range) * (size.height - 2 * stroke) + stroke).toFloat(),
      )
    }
    val path = Path().apply {
      moveTo(points[0].x, points[0].y)
      for (point in points.drop(1)) lineTo(point.x, point.y)
    }
    drawPath(path, color, style = Stroke(width = stroke, cap = StrokeCap.Round))
  }
}

/** Shows the content once data is there; otherwise a no-server notice, an error or a skeleton. */
@Composable
fun <T> ResourceGate(
  r: CachedResult<T>,
  onRetry: () -> Unit,
  modifier: Modifier = Modifier,
  subject: String = "insights",
  content: @Composable (T) -> Unit,
) {
  // Data wins over error: a resource holding both shows its content, and FreshnessLine explains
  // the error beside it.
  val data = r.data
  if (data != null) {
    content(data)
  } else {
    val error = r.error
    // A no-server error is shown as a calm empty state with a retry, not as a failure.
    if (error != null && InsightsPolicy.isNoServer(error)) {
      EmptyState(
        "Your server does not have market insights yet",
        modifier,
        "It is being built. The rest of Markets keeps working.",
        KitIcons.noServer,
        "Try again",
        onRetry,
      )
    } else if (error != null) {
      ErrorState(
        InsightsPolicy.errorText(error),
        modifier,
        onRetry,
        "Could not load $subject",
      )
    } else {
      // Neither data nor error means the load is still running, so a skeleton stands in.
      LoadingSkeleton(modifier.padding(vertical = Spacing.md), 5, false, false)
    }
  }
}

/** The data-as-of line plus staleness and error notes. */
@Composable
fun FreshnessLine(
  r: CachedResult<*>,
  dataAsOf: String?,
  modifier: Modifier = Modifier,
) {
  Column(
    modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(Spacing.xxs),
  ) {
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // When Fmt.dataAsOf gives null the as-of text is omitted; weight with fill = false lets the
      // text shrink and ellipsize without pushing the badge away.
      Fmt.dataAsOf(dataAsOf)?.let {
        Text(
          text = "Data as of $it",
          modifier = Modifier.weight(1f, fill = false),
          color = appTheme().inkMuted,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = appTheme().type.caption.merge(tab),
        )
      }
      // A fetchedAt of 0 is treated as never fetched, so no staleness badge is shown.
      if (r.fetchedAt > 0L) {
        StaleBadge(r.fetchedAt, null, 0L, r.stale, null)
      }
    }
    // The error note appears only beside shown data; without data ResourceGate already renders the
    // error.
    if (r.data != null) {
      val error = r.error
      if (error != null) {
        Text(
          text = "Showing the last saved copy. " + InsightsPolicy.errorText(error),
          color = appTheme().warn,
          style = appTheme().type.caption,
        )
      }
    }
  }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InsightsPullRefresh(
  onRefresh: () -> Unit,
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  // Local flag that drives the indicator; it is set on a pull and cleared when the refresh call
  // returns.
  var refreshing by remember { mutableStateOf(false) }
  val scope = rememberCoroutineScope()
  val state = rememberPullToRefreshState()
  val view = LocalView.current
  // rememberUpdatedState lets the launched coroutine call the latest onRefresh even if the caller
  // recomposes with a new lambda.
  val currentRefresh by rememberUpdatedState(onRefresh)
  // A light tick once the pull has gone far enough to refresh.
  LaunchedEffect(state) {
    // distinctUntilChanged makes the tick fire once each time the pull crosses the threshold, not
    // on every frame; falling back below it emits false, which does nothing.
    snapshotFlow { state.distanceFraction >= 1f }
      .distinctUntilChanged()
      .collect { reached ->
        if (reached) view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
      }
  }
  PullToRefreshBox(
    isRefreshing = refreshing,
    onRefresh = {
      refreshing = true
      scope.launch {
        // A stronger tap confirms that the refresh was triggered, as opposed to the threshold
        // tick.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        // The finally clears the indicator even if onRefresh throws; since onRefresh is a plain
        // function, the flag drops as soon as it returns and any background work it starts is not
        // awaited.
        try {
          currentRefresh()
        } finally {
          refreshing = false
        }
      }
    },
    modifier = modifier,
    state = state,
    indicator = {
      PullToRefreshDefaults.Indicator(
        state = state,
        isRefreshing = refreshing,
        modifier = Modifier.align(Alignment.TopCenter),
        containerColor = appTheme().surface,
        color = appTheme().accent,
      )
    },
  ) {
    content()
  }
}

/** The reasoning trace: numbered and collapsible. */
@Suppress("UNCHECKED_CAST")
@Composable
fun TraceList(steps: List<TraceStep>, modifier: Modifier = Modifier) {
  if (steps.isEmpty()) return
  // rememberSaveable keeps the open or closed state across configuration changes and process
  // recreation.
  val expandedState = rememberSaveable { mutableStateOf(false) }
  val expanded by expandedState
  Column(modifier.fillMaxWidth()) {
    // The whole row is the toggle, with a minimum touch-target height and a state description for
    // accessibility.
    Row(
      Modifier
        .fillMaxWidth()
        .heightIn(min = Sizes.touchTarget)
        .pressable(onClick = InsightsNoArgSupplier(12, expandedState) as () -> Unit, shape = Corners.control, role = Role.Button)
        .semantics { stateDescription = if (expanded) "Expanded" else "Collapsed" },
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(
        text = "How the analyst got here (${steps.size} steps)",
        modifier = Modifier.weight(1f),
        color = appTheme().inkMuted,
        style = appTheme().type.small,
      )
      // The icon has no content description because the row's text and state description already
      // carry its meaning.
      KitIcon(
        if (expanded) KitIcons.expandLess else KitIcons.expandMore,
        null,
        tint = appTheme().inkMuted,
        size = Sizes.icon,
      )
    }
    if (expanded) {
      steps.forEachIndexed { i, step ->
        Row(
          Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.xxs),
          horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
          verticalAlignment = Alignment.Top,
        ) {
          // Steps are numbered from 1; the minimum width and end alignment keep the step texts in
          // one column.
          Text(
            text = "${i + 1}",
            modifier = Modifier.widthIn(min = Spacing.lg),
            color = appTheme().inkMuted,
            textAlign = TextAlign.End,
            style = appTheme().type.caption.merge(tab),
          )
          Column {
            // The tool line is shown only for steps that name one.
            step.tool?.let {
              Text(it, color = appTheme().inkMuted, style = appTheme().type.label)
            }
            Text(step.text, color = appTheme().ink, style = appTheme().type.small)
          }
        }
      }
    }
  }
}

/** A tone-tinted pill, with an optional leading dot so it does not rely on colour alone. */
@Composable
fun TonePill(
  text: String,
  tone: Tone,
  modifier: Modifier = Modifier,
  dot: Boolean = false,
) {
  val color = toneColor(tone)
  Row(
    modifier
      .background(color.copy(alpha = 0.16f), Corners.pill)
      .padding(horizontal = Spacing.sm, vertical = 2 * Spacing.xxs),
    horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    if (dot) {
      // The dot is one xxs step smaller than the standard dot size.
      Box(Modifier.size(Sizes.dot - Spacing.xxs).background(color, CircleShape))
    }
    Text(
      text = text,
      color = lerp(color, appTheme().ink, 0.35f),
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = appTheme().type.caption.merge(tab),
    )
  }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ScenarioCard(
  title: String,
  scenario: String?,
  evidence: List<String>,
  invalidation: String?,
  confidence: Confidence?,
  modifier: Modifier = Modifier,
  bias: String? = null,
) {
  AppCard(modifier) {
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
      verticalAlignment = Alignment.Top,
    ) {
      Text(
        text = title,
        modifier = Modifier.weight(1f),
        color = appTheme().ink,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3,
        style = appTheme().type.title,
      )
      // The bias pill's label and tone both come from Tones for the same bias string.
      if (bias != null) {
        TonePill(Tones.biasLabel(bias), Tones.bias(bias))
      }
      // The confidence pill is left out when Fmt.confidence gives null.
      val conf = Fmt.confidence(confidence)
      if (conf != null) TonePill(conf, Tone.Neutral)
    }
    if (scenario != null) {
      Text(
        text = scenario,
        modifier = Modifier.padding(top = Spacing.xs),
        color = appTheme().ink,
        style = appTheme().type.body,
      )
    }
    if (evidence.isNotEmpty()) {
      Text(
        text = "Evidence",
        modifier = Modifier.padding(top = Spacing.sm),
        color = appTheme().inkMuted,
        style = appTheme().type.label,
      )
      // FlowRow wraps the evidence pills onto new lines instead of clipping them.
      FlowRow(
        Modifier
          .fillMaxWidth()
          .padding(top = Spacing.xs),
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
      ) {
        evidence.forEach { TonePill(it, Tone.Neutral) }
      }
    }
    if (invalidation != null) {
      Row(
        Modifier
          .fillMaxWidth()
          .padding(top = Spacing.sm),
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        verticalAlignment = Alignment.Top,
      ) {
        KitIcon(KitIcons.invalidation, null, tint = appTheme().warn, size = Sizes.icon)
        Column {
          Text("What would invalidate it", color = appTheme().inkMuted, style = appTheme().type.label)
          Text(invalidation, color = appTheme().ink, style = appTheme().type.small)
        }
      }
    }
  }
}

@Composable
fun ImportanceMark(importance: Int, modifier: Modifier = Modifier) {
  // Importance of 3 or more uses the down colour, exactly 2 uses warn, and anything lower,
  // including 0 or negative values, uses the muted ink.
  val active = if (importance >= 3) {
    appTheme().down
  } else if (importance == 2) {
    appTheme().warn
  } else {
    appTheme().inkMuted
  }
  val idle = appTheme().border
  Row(
    modifier.semantics { contentDescription = Fmt.importanceLabel(importance) },
    horizontalArrangement = Arrangement.spacedBy(Spacing.xxs),
    verticalAlignment = Alignment.Bottom,
  ) {
    // Three rising bars; the first `importance` of them are filled.
    for (i in 1 until 4) {
      // Bar i is xs * i + sm tall, so the three bars rise in equal steps; an importance above 3
      // fills all three.
      Box(
        Modifier
          .size(Spacing.xs, Spacing.xs * i + Spacing.sm)
          .background(if (i <= importance) active else idle, Corners.bar),
      )
    }
  }
}

/** A study, either inside a card or, when `flat`, laid out bare. */
@Composable
fun StudyCard(s: Study, modifier: Modifier = Modifier, flat: Boolean = false) {
  // The flat form drops the card surface but keeps the same body content.
  if (flat) {
    Column(modifier.fillMaxWidth()) {
      StudyBody(s)
    }
  } else {
    AppCard(modifier) {
      StudyBody(s)
    }
  }
}

@Suppress("UNCHECKED_CAST")
@Composable
private fun StudyBody(study: Study) {
  Column {
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
      verticalAlignment = Alignment.Top,
    ) {
      Text(
        text = study.title,
        modifier = Modifier.weight(1f),
        color = appTheme().ink,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3,
        style = appTheme().type.title,
      )
      if (study.weak) {
        TonePill("Weak evidence", Tone.Warn)
      }
    }
    study.definition?.let {
      Text(
        text = it,
        modifier = Modifier.padding(top = Spacing.xs),
        color = appTheme().inkMuted,
        style = appTheme().type.body,
      )
    }
    // n = 1 gives "1 case", n = 12 gives "12 cases", and a null n gives a notice that is coloured
    // as a warning below.
    val sample = study.n?.let { if (it == 1) "1 case" else "$it cases" } ?: "Sample size not given"
    // The period, when present, is appended after a comma, e.g. "12 cases, 2015–2024".
    Text(
      text = sample + (study.period?.let { ", $it" } ?: ""),
      modifier = Modifier.padding(top = Spacing.xs),
      color = if (study.n == null) appTheme().warn else appTheme().inkMuted,
      style = appTheme().type.small.merge(tab),
    )
    study.result?.let {
      Text(
        text = it,
        modifier = Modifier.padding(top = Spacing.xs),
        color = appTheme().ink,
        style = appTheme().type.emphasis,
      )
    }
    // The chart is drawn only for two or more points, which its line mode needs because it divides
    // by size - 1.
    if (study.series.size >= 2) {
      val chart = Modifier.fillMaxWidth().padding(top = Spacing.sm).height(Spacing.lg + Sizes.touchTarget)
      (InsightsKitCallback(study.series, chart, "${study.title} chart, ${study.series.size} points", 0, 0, 0) as @Composable () -> Unit)()
    }
  }
}

/** Bars around a zero line when any value is negative, otherwise a filled line. */
@Composable
fun StudyChart(
  series: List<Double>,
  modifier: Modifier = Modifier,
  description: String,
) {
  // Any negative value switches the whole chart to bars so that gains and losses sit on either
  // side of a zero line.
  val bars = series.any { it < 0.0 }
  val upColor = appTheme().up
  val downColor = appTheme().down
  val lineColor = appTheme().border
  val accent = appTheme().accents.firstOrNull() ?: appTheme().accent
  Canvas(modifier.semantics { contentDescription = description }) {
    // In bar mode the lower bound includes 0 so the zero line is always inside the canvas; e.g.
    // [-2, 3] on a 100 px canvas gives lo = -2, range = 5, y(3) = 0, y(0) = 60, y(-2) = 100.
    val lo = if (bars) min(series.min(), 0.0) else series.min()
    // An all-equal series gives a range of 0, so 1.0 is used and the line sits at the bottom edge.
    val range = (max(series.max(), 0.0) - lo).takeIf { it > 0.0 } ?: 1.0

    // Maps a value to its y coordinate; the highest value sits at the top.
    fun y(v: Double): Float = ((1 - (v - lo) / range) * size.height).toFloat()

    if (bars) {
      val zero = y(0.0)
      // Each value gets an equal slot; its bar takes the middle 60% with 20% margin on each side.
      val slot = size.width / series.size
      drawLine(lineColor, Offset(0f, zero), Offset(size.width, zero), strokeWidth = 1.dp.toPx())
      series.forEachIndexed { i, v ->
        val top = min(y(v), zero)
        // A 1 dp minimum height keeps zero or tiny values visible as a sliver.
        val height = abs(y(v) - zero).coerceAtLeast(1.dp.toPx())
        drawRect(
          color = if (v >= 0.0) upColor.copy(alpha = 0.8f) else downColor.copy(alpha = 0.8f),
          topLeft = Offset(0.2f * slot + i * slot, top),
          size = Size(0.6f * slot, height),
        )
      }
    } else {
      // Points are spread evenly across the width, the first at x = 0 and the last at the right
      // edge.
      val points = series.mapIndexed { i, v ->
        Offset(size.width * i / (series.size - 1), y(v))
      }
      val line = Path().apply {
        moveTo(points[0].x, points[0].y)
        for (point in points.drop(1)) lineTo(point.x, point.y)
      }
      // filled area under the line
      val area = Path().apply {
        // The area reuses the line and closes down through the bottom corners so the fill sits
        // under the curve.
        addPath(line)
        lineTo(size.width, size.height)
        lineTo(0f, size.height)
        close()
      }
      // The translucent fill is drawn before the stroke so the line stays on top.
      drawPath(area, accent.copy(alpha = 0.14f))
      drawPath(line, accent, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
    }
  }
}

/** The data attribution, the meta caveats and the standing disclaimer. */
@Composable
fun InsightsFooter(meta: Meta?, modifier: Modifier = Modifier) {
  Column(
    modifier
      .fillMaxWidth()
      .padding(top = Spacing.md, bottom = Spacing.lg),
    verticalArrangement = Arrangement.spacedBy(Spacing.xs),
  ) {
    // A blank attribution is treated as absent.
    val attribution = meta?.attribution?.takeIf { it.isNotBlank() }
    if (attribution != null) {
      Text(attribution, color = appTheme().inkMuted, style = appTheme().type.caption)
    }
    // Blank caveats are dropped, and any caveat equal to the disclaimer, ignoring case, is skipped
    // so it does not appear twice; a null meta gives no caveats.
    val caveats = meta?.caveats?.filter { it.isNotBlank() && !it.equals(DISCLAIMER, ignoreCase = true) }
    caveats?.forEach { caveat ->
      Text(caveat, color = appTheme().inkMuted, style = appTheme().type.caption)
    }
    // The disclaimer is always shown last, even when meta is null.
    Text(DISCLAIMER, color = appTheme().inkMuted, style = appTheme().type.caption)
  }
}

/** The study chart as a piece of content. */
@Composable
fun studyChart(series: List<Double>, modifier: Modifier, description: String, changed: Int, defaults: Int): Any {
  StudyChart(series, modifier, description)
  return Unit
}

/** The sparkline as a piece of content. */
@Composable
fun sparkline(series: List<Double>, modifier: Modifier, description: String?, changed: Int, defaults: Int): Any {
  Sparkline(series, modifier, description)
  return Unit
}

/** The sparkline with its default description. */
@Composable
fun sparklineWithDefaults(series: List<Double>, modifier: Modifier, description: String?, changed: Int, defaults: Int): Any {
  Sparkline(series, modifier)
  return Unit
}

/** The reaction grid in its default four columns. */
@Composable
fun reactionGridWithDefaults(reactions: Map<String, Double>, modifier: Modifier, columns: Int, changed: Int, defaults: Int): Any {
  ReactionGrid(reactions, modifier)
  return Unit
}

/** The reaction grid in [columns] columns. */
@Composable
fun reactionGrid(reactions: Map<String, Double>, modifier: Modifier, columns: Int, changed: Int, defaults: Int): Any {
  ReactionGrid(reactions, modifier, columns)
  return Unit
}

/** Opens or closes the reasoning trace. */
fun toggleTraceExpanded(expanded: MutableState<Boolean>): Any {
  expanded.value = !expanded.value
  return Unit
}

/** Marks a section's title as a heading. */
fun clearSectionSemantics(receiver: SemanticsPropertyReceiver): Any {
  receiver.heading()
  return Unit
}
