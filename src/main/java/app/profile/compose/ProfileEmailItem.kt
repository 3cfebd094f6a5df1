/*
 * Shows the contact's e-mail address as a read-only profile row under the localized e-mail title,
 * with an empty id and no callback.
 */
package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo

/**
 * Requires getContactInfo(contactInfo) to be non-null, because the !! on its result throws
 * NullPointerException otherwise.
 */
@Composable
internal fun LazyItemScope.ProfileEmailItem(contactInfo: State<CombinedContactInfo?>) {
    // Falls back to an empty value when the contact has no e-mail address
    val email = getContactInfo(contactInfo)!!.vcardDTO.getDescription().email?.value ?: ""
    readOnlyOptionsItem(
        "",
        stringResource(R.string.detail_email_title),
        email,
        false,
        false,
        false,
        false,
        null,
        null
    )
}
