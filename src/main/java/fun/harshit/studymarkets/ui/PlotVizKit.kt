package `fun`.harshit.studymarkets.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/** Marks a visualisation for accessibility. */
fun kitSemantics(receiver: SemanticsPropertyReceiver): Any = TODO("#11")
