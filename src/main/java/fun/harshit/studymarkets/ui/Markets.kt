package `fun`.harshit.studymarkets.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.ui.graphics.vector.ImageVector

/** The segments of the Charts tab: icon, key and label. */
val MARKET_SUBS: List<Triple<ImageVector, String, String>> = listOf(
    Triple(Icons.Default.PlayArrow, "charts", "Charts"),
    Triple(Icons.Default.Home, "hub", "Markets"),
    Triple(Icons.Default.Star, "watchlist", "Watchlist"),
    Triple(Icons.Default.List, "crypto", "Crypto"),
    Triple(Icons.Default.ShoppingCart, "portfolio", "Portfolio"),
    Triple(Icons.Default.DateRange, "calendar", "Calendar"),
)

// TODO(#7, #8): the segments' content.
fun marketsItems(scope: LazyListScope, sub: String, onSub: (String) -> Unit) {
    scope.item(key = "sub-$sub") { }
}
