package `fun`.harshit.studymarkets.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// TODO(#12): SettingsUi.kt joins the build and replaces this file.
@Composable
fun SettingsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {}
