/*
 * Composes the role row: takes the contact's role code, resolves it to a display name through
 * UserConfigManager, and shows it under the role title.
 */
package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.evrizo.mobile.android.IllegalRoleIdException
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.UserConfigManager
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo

/**
 * Builds the role row; the role stays empty when it is unset or the lookup fails.
 */
@Composable
internal fun LazyItemScope.RoleItemContent(
    onEdit: (String) -> Unit,
    contactInfo: State<CombinedContactInfo?>,
) {
    // A null presence, a null role or an empty role all yield an empty code.
    val roleCode = if (getContactInfo(contactInfo)!!.contactDTO.presence != null &&
        getContactInfo(contactInfo)!!.contactDTO.presence!!.role?.isNotEmpty() == true
    ) {
        getContactInfo(contactInfo)!!.contactDTO.presence!!.role!!
    } else {
        ""
    }
    // An empty code skips the lookup entirely.
    val role = if (roleCode.isEmpty()) {
        ""
    } else {
        try {
            // An unknown id throws IllegalRoleIdException, caught below so the row shows ""
            // instead.
            UserConfigManager.getInstance().getRoleById(roleCode).name
        } catch (e: IllegalRoleIdException) {
            ""
        }
    }
    // With canWrite false and onEdit null, taps reach the caller's onEdit through onClick.
    readOnlyOptionsItem(
        "",
        stringResource(R.string.detail_role_title),
        role,
        canRead = true,
        canWrite = false,
        showDivider = true,
        readOnly = false,
        onClick = onEdit,
        onEdit = null
    )
}
