package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// TODO(#9): the Backtest tab.
fun backtestItems(scope: LazyListScope) {}

// TODO(#9): the run bar.
@Composable
fun BacktestRunBar(modifier: Modifier = Modifier) {}
