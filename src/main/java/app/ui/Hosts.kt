package app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

/** Shows the short messages that actions give (Android toasts). */
class Toaster(private val context: Context) {
    fun show(text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

@Composable
fun rememberToaster(): Toaster {
    val context = LocalContext.current
    return remember(context) { Toaster(context) }
}

/** Opens and closes one sheet; a pick made in the sheet closes it. */
class SheetController {
    var isOpen by mutableStateOf(false)
        private set

    fun open() { isOpen = true }

    fun close() { isOpen = false }
}
