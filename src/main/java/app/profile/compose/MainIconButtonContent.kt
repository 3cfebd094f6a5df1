package app.profile.compose

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Navigation icon for the main view; each click goes through a NavigateAction.
 */
internal class MainIconButtonContent(
    private val onClick: () -> Unit,
    private val parentChanged: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-837_725_924, changed, -1, "com.evrizo.mobile.android.ui.fragments.compose.MainView.<anonymous>.<anonymous> (ProfileUI.kt:72)")
        }
        // Keyed on onClick, remember keeps the wrapper stable across recompositions and replaces
        // it only when onClick changes.
        IconButton(
            onClick = remember(onClick) { NavigateAction(onClick) },
            content = ProfileUiLambdas.instance.accentIconLambda
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
