/*
 * Hosts the Compose home: on creation it sets the content to MarketsHome inside AppTheme.
 */
package `fun`.harshit.studymarkets

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.ui.AppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppTheme { MarketsHome() } }
    }
}
