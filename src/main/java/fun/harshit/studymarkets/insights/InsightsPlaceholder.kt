package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// TODO(#6): InsightsScreenKt.kt joins the build and replaces this file.
@Composable
fun InsightsTile(onOpen: () -> Unit, modifier: Modifier = Modifier) {}

// TODO(#6): as above.
@Composable
fun InsightsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {}
