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
 * Stateless renderer for the presence tab title, exposed through
 * ProfileUiLambdas.presenceTitleLambda.
 */
internal class PresenceTitleComposable : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) = render(p1, p2)

    /**
     * For example, changed 0x3 masks with 0xB to 0x3, not 0x2, so the text is rendered again.
     */
    fun render(composer: Composer, changed: Int) {
        // Inputs unchanged and skipping allowed: jump to the end of the group.
        if ((changed and 0xB) == 0x2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -835891558,
                    changed,
                    -1,
                    "com.evrizo.mobile.android.ui.fragments.compose.ComposableSingletons\$ProfileUIKt.lambda-1.<anonymous> (ProfileUI.kt:66)"
                )
            }
            Text(
                text = stringResource(R.string.tab_title_presence),
                color = colorResource(R.color.actionbar_text_color)
            )
            // Guarded by the same check as the start call, so each traceEventStart gets one
            // traceEventEnd.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    companion object {
        /**
         * The only instance handed to composableLambdaInstance.
         */
        val instance = PresenceTitleComposable()
    }
}
