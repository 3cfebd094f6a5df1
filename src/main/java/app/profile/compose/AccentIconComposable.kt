package app.profile.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R

/**
 * Stateless accent-tinted icon, exposed through ProfileUiLambdas.accentIconLambda.
 */
internal class AccentIconComposable : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) = render(p1, p2)

    /**
     * For example, changed 0x2 with skipping true skips; changed 0x3 masks to 0x3 and draws the
     * icon.
     */
    fun render(composer: Composer, changed: Int) {
        // Inputs unchanged and skipping allowed: jump to the end of the group.
        if ((changed and 0xB) == 0x2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1562419272,
                    changed,
                    -1,
                    "com.evrizo.mobile.android.ui.fragments.compose.ComposableSingletons\$ProfileUIKt.lambda-2.<anonymous> (ProfileUI.kt:75)"
                )
            }
            // The tint comes from the accent_color resource and replaces the vector's own colors.
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "",
                tint = colorResource(R.color.accent_color)
            )
            // Closes the trace section opened above, under the same check.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    companion object {
        val instance = AccentIconComposable()
    }
}
