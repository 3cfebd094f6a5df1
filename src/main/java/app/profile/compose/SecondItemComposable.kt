package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Same body as FirstItemComposable under its own trace key.
 */
internal class SecondItemComposable : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) = render(p1, p2, p3)

    /**
     * Mask 0x51 must equal 0x10 to skip. For example, changed 0x50 masks to 0x50 and renders.
     */
    fun render(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Inputs unchanged and skipping allowed: jump to the end of the group.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1140123243,
                    changed,
                    -1,
                    "com.evrizo.mobile.android.ui.fragments.compose.ComposableSingletons\$ProfileUIKt.lambda-4.<anonymous> (ProfileUI.kt:210)"
                )
            }
            // 0x0 hands itemDivider no known change state.
            itemDivider(composer, 0x0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    companion object {
        val instance = SecondItemComposable()
    }
}
