package `fun`.harshit.studymarkets.sync

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.ui.HintText
import app.ui.SSwitch
import app.ui.Section

/** The sync block of the settings: the switch and what sync did last. */
@Composable
fun SyncSettingsSection() {
    val on = remember { mutableStateOf(SyncEngine.enabled) }
    Section(
        "Sync",
        description = "Keeps your watchlist, layouts, drafts and reminders on your Keel server, and " +
            "brings back what this device lacks. Tokens and secrets are never sent.",
    ) {
        SSwitch(
            label = "Sync with your Keel server",
            checked = on.value,
            onChange = {
                on.value = it
                SyncEngine.enabled = it
            },
        )
        if (SyncEngine.status.isNotBlank()) HintText(SyncEngine.status)
    }
}

/** The sync section, as its restart lambda (ScreenRouteLambda 2) shows it. */
@Composable
fun recomposeSyncSettings(changed: Int): Any {
    SyncSettingsSection()
    return Unit
}
