package app.profile.compose

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Shows [text] with the default text style (the edited field's label).
 */
@Composable
internal fun ProfileTextContent(text: String) {
    // No colour or style override, so the text takes the surrounding defaults.
    Text(text = text)
}
