/*
 * Reads the title string and the bar's text colour from resources and draws them as a single Text.
 */
package app.profile.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.evrizo.mobile.android.R

/**
 * Title of the set-role dialog's top bar.
 */
@Composable
internal fun RoleTitleComposable() {
    // The colour matches RoleIconComposable's tint, so the title and the back arrow look alike.
    Text(
        text = stringResource(R.string.dialog_set_role_title),
        color = colorResource(R.color.actionbar_text_color)
    )
}
