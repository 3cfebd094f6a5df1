package app.profile.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R

/**
 * Stateless accent-tinted icon, exposed through ProfileUiLambdas.optionIconLambda.
 */
internal class OptionIconComposable : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) = render(p1, p2)

    /**
     * For example, changed 0x2 with skipping true skips. Changed 0x0 masks to 0x0 and renders.
     */
    fun render(composer: Composer, changed: Int) {
        // Inputs unchanged and skipping allowed: jump to the end of the group.
        if ((changed and 0xB) == 0x2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -679736042,
                    changed,
                    -1,
                    "com.evrizo.mobile.android.ui.fragments.compose.ComposableSingletons\$ProfileUIKt.lambda-6.<anonymous> (ProfileUI.kt:521)"
                )
            }
            // This vector is built from Icons.Default. The tint comes from accent_color.
            Icon(
                imageVector = Icons.Default.Done,
                contentDescription = "",
                tint = colorResource(R.color.accent_color)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    companion object {
        val instance = OptionIconComposable()
    }
}
