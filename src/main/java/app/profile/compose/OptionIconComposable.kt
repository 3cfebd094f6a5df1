package app.profile.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R

/**
 * "Done" mark of the edit screen's save action, tinted with the accent colour.
 */
@Composable
internal fun OptionIconComposable() {
    // The tint from accent_color overrides the vector's own colors.
    Icon(
        imageVector = Icons.Default.Done,
        contentDescription = "",
        tint = colorResource(R.color.accent_color)
    )
}
