/*
 * Composes the profile list's header row from the current contact, passing the click callback
 * through to headerView with 8 dp padding.
 */
package app.profile.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo

/**
 * Header item of the profile list.
 */
@Composable
internal fun LazyItemScope.ContactInfoItemContent(
    onClick: () -> Unit,
    contactInfo: State<CombinedContactInfo?>,
) {
    // Requires a non-null contact; the !! throws if none is loaded.
    val contact = getContactInfo(contactInfo)!!
    headerView(
        onClick,
        contact,
        Modifier.padding(8.dp)
    )
}
