package app.profile.compose

import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Shows [text] with the default text style.
 */
internal class ProfileTextContent(
    private val text: String,
    private val parentChanged: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the change flags report nothing new and skipping is allowed.
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(704_207_841, changed, -1, "com.evrizo.mobile.android.ui.fragments.compose.ProfileItemEditView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileUI.kt:583)")
        }
        // No colour or style override, so the text takes the surrounding defaults.
        Text(text = text)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
