package `fun`.harshit.studymarkets.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import apps.openApp
import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.handover.Handover
import `fun`.harshit.studymarkets.handover.MarketsBackup
import `fun`.harshit.studymarkets.sync.SyncSettingsSection
import app.ui.AppButton
import app.ui.HintText
import app.ui.SSwitch
import app.ui.Screen
import app.ui.Section
import app.ui.Spacing
import app.ui.StatGrid
import app.ui.StickyFooter
import app.ui.ThemeVariant
import app.ui.TopBar
import app.ui.appTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Writes a backup to the file the user picked and reports the outcome in [msg]. */
private fun writeBackupFile(context: Context, msg: MutableState<String>, uri: Uri?) {
    // A null uri means the picker was dismissed, so msg keeps its last text.
    if (uri == null) return
    try {
        val bundle = MarketsBackup.build()
        // Mode "wt" truncates the target, so a shorter backup leaves no tail of an older file. A
        // null stream fails the !! check, and the catch below reports it in msg.
        context.contentResolver.openOutputStream(uri, "wt")!!.use {
            it.write(bundle.text.toByteArray())
        }
        // Only the first 12 characters of the checksum are shown. A count key missing from the
        // bundle prints as "null".
        val check = bundle.checksum.take(12)
        val wl = bundle.counts["watchlist"]
        val pf = bundle.counts["portfolio"]
        val bt = bundle.counts["savedBacktests"]
        msg.value = "Saved. Checksum $check, $wl watchlist items, $pf holdings, $bt saved backtests."
    } catch (e: Exception) {
        msg.value = "Could not save: ${e.message}"
    }
}

/**
 * Saves everything to a JSON file the user picks, and holds the switch that blocks
 * taking strategies live from this app.
 */
@Composable
private fun BackupSection() {
    val context = LocalContext.current
    val msg = remember { mutableStateOf("") }
    // The switch state is seeded once from Handover.ownerKill. onChange writes both values, so the
    // switch redraws and Handover holds the new choice.
    var kill by remember { mutableStateOf(Handover.ownerKill) }

    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument()) { uri ->
        writeBackupFile(context, msg, uri)
    }

    Section(
        "Back up everything",
        description = "One JSON file with your watchlist, layouts, indicators, saved charts, " +
            "saved backtests, strategy drafts, portfolio entries, reminders and settings. " +
            "Tokens and secrets are never included. Alerts and paper-trading state live on " +
            "your server.",
    ) {
        // This line is shown only when lastNote returns a value.
        MarketsBackup.lastNote()?.let {
            Text("Last backup: $it", color = appTheme().inkMuted, style = appTheme().type.caption)
        }
        AppButton(
            "Save backup file",
            onClick = {
                val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
                save.launch("keelmarkets-backup-$stamp.json")
            },
        )
        // msg starts empty, so this hint appears only after a save attempt.
        if (msg.value.isNotBlank()) HintText(msg.value)
    }
    Section("Live trading") {
        SSwitch(
            label = "Block going live (kill switch)",
            checked = kill,
            onChange = {
                kill = it
                Handover.ownerKill = it
            },
            detail = "When on, no strategy can be taken live from this app.",
        )
        // This notice sits beside the switch and never changes it, so ownerKill keeps the user's
        // own setting while paused is true.
        if (Handover.paused) {
            HintText("Keel Money has taken over, so going live is blocked here " +
                "whatever this switch says. Your own choice above is kept.")
        }
    }
}


@Composable
fun SettingsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val look = appTheme()
    Screen(modifier) {
        TopBar("Settings", onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Spacing.lg),
            verticalArrangement = Arrangement.spacedBy(Spacing.xl),
        ) {
            SyncSettingsSection()
            Section("Data") {
                HintText("Your watchlist, charts and drafts are kept on this device.")
            }
            BackupSection()
            Section("This app") {
                StickyFooter {
                    StatGrid(
                        listOf(
                            "Look" to look.name,
                            "Theme" to (if (look.theme == "default") "Default" else "From Keel"),
                            "Token" to (
                                if (MarketsEnv.token != null) "Shared (" + (MarketsEnv.identity.owner ?: "own") + ")" else "Not found"
                                ),
                        ),
                        columns = 2,
                    )
                    HintText(
                        "The look follows Keel: change the theme there and it applies " +
                            "when you come back to this app.",
                        Modifier.padding(top = Spacing.sm),
                    )
                    AppButton(
                        "Open Keel",
                        { openApp(context, "com.example.studylauncher") },
                        Modifier.fillMaxWidth().padding(top = Spacing.sm),
                        ThemeVariant.Tonal,
                    )
                    Text(
                        "Version 0.5.1",
                        Modifier.padding(top = Spacing.sm),
                        color = appTheme().inkMuted,
                        style = appTheme().type.caption,
                    )
                }
            }
        }
    }
}
