package app.profile.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo
import kotlin.jvm.internal.Lambda

/**
 * Header item of the profile list.
 */
internal class ContactInfoItemContent(
    private val onClick: () -> Unit,
    private val parentChanged: Int,
    private val contactInfo: State<CombinedContactInfo?>,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0b101_0001) == 0b0001_0000 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1_896_437_453, changed, -1, "com.evrizo.mobile.android.ui.fragments.compose.ProfileView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileUI.kt:120)")
        }
        val localOnClick = onClick
        // contactInfo must hold a value whenever this item is composed; a null here throws
        // NullPointerException.
        val contact = getContactInfo(contactInfo)!!
        headerView(
            localOnClick,
            contact,
            Modifier.padding(8.dp),
            composer,
            ((parentChanged shr 0x3) and 0xE) or 0x1C0,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
