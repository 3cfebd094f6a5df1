package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.evrizo.mobile.android.IllegalRoleIdException
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.UserConfigManager
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo
import kotlin.jvm.internal.Lambda

/**
 * Builds the role row; the role stays empty when it is unset or the lookup fails.
 */
internal class RoleItemContent(
    private val onEdit: (String) -> Unit,
    private val parentChanged: Int,
    private val contactInfo: State<CombinedContactInfo?>,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0b101_0001) == 0b0001_0000 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-753_889_842, changed, -1, "com.evrizo.mobile.android.ui.fragments.compose.ProfileView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileUI.kt:129)")
        }
        // A missing presence, a null role or an empty role all give an empty code; contactInfo
        // must be non-null on every read.
        val roleCode = if (getContactInfo(contactInfo)!!.contactDTO.presence != null &&
            getContactInfo(contactInfo)!!.contactDTO.presence!!.role?.isNotEmpty() == true
        ) {
            getContactInfo(contactInfo)!!.contactDTO.presence!!.role!!
        } else {
            ""
        }
        // An empty code skips the lookup; an unknown id throwing IllegalRoleIdException also
        // leaves the role empty, while other exceptions propagate.
        val role = if (roleCode.isEmpty()) {
            ""
        } else {
            try {
                UserConfigManager.getInstance().getRoleById(roleCode).name
            } catch (e: IllegalRoleIdException) {
                ""
            }
        }
        // The role cannot be written here: taps go to onEdit through onClick, and the row's own
        // onEdit is null.
        readOnlyOptionsItem(
            "",
            stringResource(R.string.detail_role_title),
            role,
            canRead = true,
            canWrite = false,
            showDivider = true,
            readOnly = false,
            onClick = onEdit,
            onEdit = null,
            composer,
            ((parentChanged shl 0xF) and 0x1C00000) or 0x61B6C06
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
