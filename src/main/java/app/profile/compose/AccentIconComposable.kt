package app.profile.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R

/**
 * Back arrow of the profile screen's top bar, tinted with the accent colour.
 */
@Composable
internal fun AccentIconComposable() {
    // The tint from accent_color overrides the vector's own colors.
    Icon(
        imageVector = Icons.Filled.ArrowBack,
        contentDescription = "",
        tint = colorResource(R.color.accent_color)
    )
}
