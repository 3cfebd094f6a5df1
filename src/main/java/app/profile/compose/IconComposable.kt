package app.profile.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R

/**
 * Stateless accent-tinted icon, exposed through ProfileUiLambdas.iconLambda.
 */
internal class IconComposable : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) = render(p1, p2)

    /**
     * Skips only when changed masked with 0xB equals 0x2 and the composer allows skipping. For
     * example, 0xA masks to 0xA and renders.
     */
    fun render(composer: Composer, changed: Int) {
        // Inputs unchanged and skipping allowed: jump to the end of the group.
        if ((changed and 0xB) == 0x2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -861804249,
                    changed,
                    -1,
                    "com.evrizo.mobile.android.ui.fragments.compose.ComposableSingletons\$ProfileUIKt.lambda-5.<anonymous> (ProfileUI.kt:506)"
                )
            }
            // The tint from accent_color overrides the vector's own colors.
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "",
                tint = colorResource(R.color.accent_color)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    companion object {
        val instance = IconComposable()
    }
}
