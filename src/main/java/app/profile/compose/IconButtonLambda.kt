package app.profile.compose

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Icon button in the top app bar that invokes [onClick].
 */
internal class IconButtonLambda(
    private val onClick: () -> Unit,
    private val parentChanged: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the change flags report nothing new and skipping is allowed.
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(825_819_203, changed, -1, "com.evrizo.mobile.android.ui.fragments.compose.EditableView.<anonymous>.<anonymous> (ProfileUI.kt:503)")
        }
        // Keyed on onClick, remember reuses one ActionLambda across recompositions and builds a
        // new one only when onClick changes.
        IconButton(
            onClick = remember(onClick) { ActionLambda(onClick) },
            content = ProfileUiLambdas.instance.iconLambda
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
