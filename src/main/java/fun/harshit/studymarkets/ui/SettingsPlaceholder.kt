@file:JvmName("SettingsUiKt")

package `fun`.harshit.studymarkets.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

// TODO(#12): SettingsUi.kt joins the build and replaces this file.
@Composable
fun SettingsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {}

fun writeBackupFile(context: Context, msg: MutableState<String>, uri: Uri?): Any = TODO("#12")

fun onToggle(state: MutableState<Boolean>, on: Boolean): Any = TODO("#12")

fun launchBackup(launcher: ManagedActivityResultLauncher<String, Uri?>): Any = TODO("#12")

fun openScreen(context: Context): Any = TODO("#12")

fun saveMockSelection(owner: MutableState<String>, label: String): Any = TODO("#12")

@Composable
fun restartSettingsRow(onBack: () -> Unit, modifier: Modifier, changed: Int, defaults: Int): Any = TODO("#12")

@Composable
fun recomposeBackupSection(changed: Int): Any = TODO("#12")
