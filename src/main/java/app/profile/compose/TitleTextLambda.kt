package app.profile.compose

import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R
import kotlin.jvm.internal.Lambda

/**
 * Shows [text] in the action bar text colour.
 */
internal class TitleTextLambda(
    private val text: String,
    private val parentChanged: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Skip the body when the change flags report nothing new and the composer allows skipping;
        // skipToGroupEnd keeps the group structure intact.
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Start and end are each guarded, so nothing is recorded when tracing is off.
        if (isTraceInProgress()) {
            traceEventStart(1_699_484_805, changed, -1, "com.evrizo.mobile.android.ui.fragments.compose.EditableView.<anonymous>.<anonymous> (ProfileUI.kt:499)")
        }
        Text(
            text = text,
            color = colorResource(R.color.actionbar_text_color)
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
