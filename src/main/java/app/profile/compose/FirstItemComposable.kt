package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Lazy item content that draws a single divider.
 */
internal class FirstItemComposable : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) = render(p1, p2, p3)

    /**
     * With the LazyItemScope parameter, the mask is 0x51 and 0x10 means nothing changed. For
     * example, changed 0x11 masks to 0x11 and renders.
     */
    fun render(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Inputs unchanged and skipping allowed: jump to the end of the group.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    2081247100,
                    changed,
                    -1,
                    "com.evrizo.mobile.android.ui.fragments.compose.ComposableSingletons\$ProfileUIKt.lambda-3.<anonymous> (ProfileUI.kt:175)"
                )
            }
            // 0x0 passes no known change state, so itemDivider decides skipping by itself.
            itemDivider(composer, 0x0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    companion object {
        val instance = FirstItemComposable()
    }
}
