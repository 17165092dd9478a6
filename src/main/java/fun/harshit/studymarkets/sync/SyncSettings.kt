package `fun`.harshit.studymarkets.sync

import androidx.compose.runtime.Composable

/** The sync block of the settings: the switch, what sync did last, and what it leaves out. */
@Composable
fun SyncSettingsSection() {
    TODO("#12")
}

/** The sync section, as the restart lambda (ScreenRouteLambda 2) shows it. */
@Composable
fun recomposeSyncSettings(changed: Int): Any {
    SyncSettingsSection()
    return Unit
}
