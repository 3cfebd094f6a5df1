package app.profile.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R

/**
 * Close mark of the edit screen's top bar, tinted with the bar's text colour.
 */
@Composable
internal fun IconComposable() {
    // The tint, the bar's text color, overrides the vector's own colors.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "",
        tint = colorResource(R.color.actionbar_text_color)
    )
}
