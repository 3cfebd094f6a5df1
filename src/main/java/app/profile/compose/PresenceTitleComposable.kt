package app.profile.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.evrizo.mobile.android.R

/**
 * Title of the profile screen's top bar (the presence tab title).
 */
@Composable
internal fun PresenceTitleComposable() {
    // The string and color come from resources, so they follow the current configuration.
    Text(
        text = stringResource(R.string.tab_title_presence),
        color = colorResource(R.color.actionbar_text_color)
    )
}
