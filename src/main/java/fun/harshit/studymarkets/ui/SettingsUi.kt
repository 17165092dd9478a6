/*
 * Builds the settings screen of the markets app and the plain functions its buttons and switches
 * end in. SettingsScreen lays out one scrolling column of sections and pulls two of them in
 * through ScreenRouteLambda values. BackupSection keeps a status message and the kill-switch value
 * in remembered Compose state. Its save button goes through a launcher registered for the system
 * create-document picker, and writeBackupFile takes the Uri that kind of picker returns. The kill
 * switch is kept both in that state and in Handover.ownerKill, and the screen reads Handover and
 * MarketsEnv directly rather than through parameters.
 */
package `fun`.harshit.studymarkets.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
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
import `fun`.harshit.studymarkets.MarketsEnv
import `fun`.harshit.studymarkets.openApp
import `fun`.harshit.studymarkets.handover.Handover
import `fun`.harshit.studymarkets.handover.MarketsBackup
import app.ui.AppButton
import app.ui.HintText
import app.ui.SSwitch
import app.ui.Screen
import app.ui.ScreenRouteLambda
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
fun writeBackupFile(context: Context, msg: MutableState<String>, uri: Uri?): Any {
    // A null Uri is what CreateDocument returns when the user backs out of the picker, so nothing
    // is written and the message stays as it was.
    if (uri == null) return Unit
    try {
        val bundle = MarketsBackup.build()
        // Mode "wt" truncates the chosen file, so writing over a longer old backup leaves none of
        // its trailing bytes. Any exception from opening or writing lands in the catch below and
        // becomes the message.
        context.contentResolver.openOutputStream(uri, "wt")!!.use {
            it.write(bundle.text.toByteArray())
        }
        // Only the first 12 characters of the checksum are shown; a shorter checksum is shown
        // whole.
        val check = bundle.checksum.take(12)
        val wl = bundle.counts["watchlist"]
        val pf = bundle.counts["portfolio"]
        val bt = bundle.counts["savedBacktests"]
        // A key missing from counts prints as "null" in this sentence, because string templates
        // render null that way.
        msg.value = "Saved. Checksum $check, $wl watchlist items, $pf holdings, $bt saved backtests."
    } catch (e: Exception) {
        msg.value = "Could not save: ${e.message}"
    }
    return Unit
}

/** Asks the user where to save the backup, suggesting a name stamped with the time. */
fun launchBackup(launcher: ManagedActivityResultLauncher<String, Uri?>): Any {
    // Locale.US keeps the digits ASCII whatever the device language. The stamp uses the device
    // time zone and gives eight date digits, a dash and four time digits, so the suggested names
    // sort in time order.
    val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
    launcher.launch("keelmarkets-backup-$stamp.json")
    return Unit
}

/** The kill switch changed: the switch redraws from [state] and Handover holds the choice. */
fun setKillSwitch(state: MutableState<Boolean>, on: Boolean): Any {
    // The Compose state is set first so the switch redraws with the new position, then the same
    // value goes to Handover for the rest of the app.
    state.value = on
    Handover.ownerKill = on
    return Unit
}

/** Opens Keel, the launcher; the app says so when it is not installed. */
fun openKeel(context: Context): Any = openApp(context, "com.example.studylauncher")

/** A mock option chosen in a chip group: [owner] holds the chosen [label]. */
fun saveMockSelection(owner: MutableState<String>, label: String): Any {
    owner.value = label
    return Unit
}

/** The settings screen as its restart lambda (MarketBinder) shows it; [defaults] bit 2 means the default modifier. */
@Composable
fun restartSettingsScreen(onBack: () -> Unit, modifier: Modifier, changed: Int, defaults: Int): Any {
    // Because the infix `and` binds tighter than `!=`, this reads as (defaults and 2) != 0. For
    // example, defaults 3 gives 2, so the plain Modifier is used; defaults 1 gives 0, so the
    // caller's modifier is kept.
    SettingsScreen(onBack, if (defaults and 2 != 0) Modifier else modifier)
    return Unit
}

/** The backup section as its restart lambda (ScreenRouteLambda 14) shows it. */
@Composable
fun recomposeBackupSection(changed: Int): Any {
    BackupSection()
    return Unit
}

/**
 * Saves everything to a JSON file the user picks, and holds the switch that blocks
 * taking strategies live from this app.
 */
@Composable
private fun BackupSection() {
    val context = LocalContext.current
    val msg = remember { mutableStateOf("") }
    // Handover.ownerKill is read only when this state is first created. Later changes made
    // elsewhere do not reach the switch until the section leaves composition and comes back.
    val kill = remember { mutableStateOf(Handover.ownerKill) }

    @Suppress("UNCHECKED_CAST")
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(), MultiFunction(9, context, msg) as (Uri?) -> Unit)

    Section(
        "Back up everything",
        description = "One JSON file with your watchlist, layouts, indicators, saved charts, " +
            "saved backtests, strategy drafts, portfolio entries, reminders and settings. " +
            "Tokens and secrets are never included. Alerts and paper-trading state live on " +
            "your server.",
    ) {
        // When lastNote returns null, the "Last backup" line is left out entirely.
        MarketsBackup.lastNote()?.let {
            Text("Last backup: $it", color = appTheme().inkMuted, style = appTheme().type.caption)
        }
        AppButton(
            "Save backup file",
            onClick = SingleArgCallable(save, 3) as () -> Unit,
        )
        // The hint only appears after a save attempt has set the message; the starting empty
        // string hides it.
        if (msg.value.isNotBlank()) HintText(msg.value)
    }
    Section("Live trading") {
        SSwitch(
            label = "Block going live (kill switch)",
            checked = kill.value,
            onChange = @Suppress("UNCHECKED_CAST") (ActionFunction(1, kill) as (Boolean) -> Unit),
            detail = "When on, no strategy can be taken live from this app.",
        )
        // While Handover.paused is true, this hint appears whatever kill.value is, and the
        // switch's own value is left untouched.
        if (Handover.paused) {
            HintText("Keel Money has taken over, so going live is blocked here " +
                "whatever this switch says. Your own choice above is kept.")
        }
    }
}


@Composable
fun SettingsScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The theme is read once here for the stat grid, while the version caption below calls
    // appTheme() again.
    val look = appTheme()
    Screen(modifier) {
        TopBar("Settings", onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Spacing.lg),
            verticalArrangement = Arrangement.spacedBy(Spacing.xl),
        ) {
            val sync = ScreenRouteLambda(0, 2) as @Composable () -> Unit
            sync()
            Section("Data") {
                HintText("Your watchlist, charts and drafts are kept on this device.")
            }
            val backup = ScreenRouteLambda(0, 14) as @Composable () -> Unit
            backup()
            Section("This app") {
                StickyFooter {
                    // Three pairs in two columns put the token row alone on a second line.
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
                        SingleArgCallable(context, 4) as () -> Unit,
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
