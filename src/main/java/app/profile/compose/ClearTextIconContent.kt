package app.profile.compose

import androidx.compose.foundation.clickable
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R
import kotlin.jvm.internal.Lambda

/**
 * text is captured when this lambda is built, so icon visibility follows the value passed in.
 */
internal class ClearTextIconContent(
    private val text: String,
    private val onClear: () -> Unit,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1_451_165_698,
                changed,
                -1,
                "com.evrizo.mobile.android.ui.fragments.compose.ProfileItemEditView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileUI.kt:584)"
            )
        }
        // For empty text the icon and its click target are absent, since there is nothing to
        // clear; it appears once text is non-empty.
        if (text.isNotEmpty()) {
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = "clear text",
                tint = colorResource(R.color.accent_color),
                modifier = Modifier.clickable(
                    onClick = onClear
                )
            )
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
