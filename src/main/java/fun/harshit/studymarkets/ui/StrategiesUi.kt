package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.lazy.LazyListScope

// TODO(#10): the Strategies tab.
fun strategiesItems(scope: LazyListScope) {}
