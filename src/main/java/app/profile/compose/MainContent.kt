package app.profile.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import app.event.ui.ProfileViewViewModel
import kotlin.jvm.internal.Lambda

/**
 * Hosts profileView inside the padding passed in.
 */
internal class MainContent(
    private val viewModel: ProfileViewViewModel,
    private val onBack: () -> Unit,
    private val onEdit: (String) -> Unit,
    private val onSave: (String, String, String, Boolean) -> Unit,
    private val padding: PaddingValues,
    private val parentChanged: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-2_121_534_202, changed, -1, "com.evrizo.mobile.android.ui.fragments.compose.MainView.<anonymous>.<anonymous> (ProfileUI.kt:87)")
        }
        // Child flags come from parentChanged shifted right three bits and masked, plus a fixed
        // 0x8; e.g. parentChanged 0x80 gives 0x10, or 0x8, which is 0x18.
        profileView(
            viewModel,
            onBack,
            onEdit,
            onSave,
            Modifier.padding(padding),
            composer,
            ((parentChanged shr 0x3) and 0x70) or 0x8 or ((parentChanged shr 0x3) and 0x380) or ((parentChanged shr 0x3) and 0x1C00),
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
