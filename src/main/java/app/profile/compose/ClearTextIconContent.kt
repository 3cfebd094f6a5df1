/*
 * Draws a clear icon tinted with the accent colour beside the edited field's text. Clicking it
 * calls onClear directly as the clickable modifier's handler.
 */
package app.profile.compose

import androidx.compose.foundation.clickable
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R

/**
 * Trailing icon of the edited field that clears it; absent while the text is empty.
 */
@Composable
internal fun ClearTextIconContent(text: String, onClear: () -> Unit) {
    // Only non-empty text shows the icon; for "" nothing is composed, so no tap target remains.
    if (text.isNotEmpty()) {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "clear text",
            tint = colorResource(R.color.accent_color),
            modifier = Modifier.clickable(
                onClick = onClear
            )
        )
    }
}
