package app.profile.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.evrizo.mobile.android.R

/**
 * Stateless title text for the set-role dialog, exposed through ProfileUiLambdas.roleTitleLambda.
 */
internal class RoleTitleComposable : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) = render(p1, p2)

    /**
     * For example, changed 0x3 masks with 0xB to 0x3, not 0x2, so the title is rendered again.
     */
    fun render(composer: Composer, changed: Int) {
        // Inputs unchanged and skipping allowed: jump to the end of the group.
        if ((changed and 0xB) == 0x2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1808344906,
                    changed,
                    -1,
                    "com.evrizo.mobile.android.ui.fragments.compose.ComposableSingletons\$ProfileUIKt.lambda-7.<anonymous> (ProfileUI.kt:640)"
                )
            }
            // The string and color come from resources, so they follow the current configuration.
            Text(
                text = stringResource(R.string.dialog_set_role_title),
                color = colorResource(R.color.actionbar_text_color)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    companion object {
        val instance = RoleTitleComposable()
    }
}
