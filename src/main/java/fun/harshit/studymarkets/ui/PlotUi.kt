package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.lazy.LazyListScope

// TODO(#11): the Plot tab.
fun plotItems(scope: LazyListScope) {}
