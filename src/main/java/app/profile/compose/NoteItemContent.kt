/*
 * Composes the note row: reads the contact's presence note and hands it, with the note title, to
 * readOnlyOptionsItem, with onNote passed as the edit callback.
 */
package app.profile.compose

import android.text.TextUtils
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo

/**
 * Builds the note row, falling back to an empty string when presence is missing.
 */
@Composable
internal fun LazyItemScope.NoteItemContent(
    onNote: (String, String, String, Boolean) -> Unit,
    contactInfo: State<CombinedContactInfo?>,
) {
    // A null presence or a null or empty note gives ""; TextUtils.isEmpty treats null and ""
    // alike.
    val note = if (getContactInfo(contactInfo)!!.contactDTO.presence != null &&
        !TextUtils.isEmpty(getContactInfo(contactInfo)!!.contactDTO.presence!!.note)
    ) {
        getContactInfo(contactInfo)!!.contactDTO.presence!!.note
    } else {
        ""
    }
    // Unlike the role row, this one is writable and wires onNote as onEdit with no onClick.
    readOnlyOptionsItem(
        "",
        stringResource(R.string.detail_note_tile),
        note,
        canRead = true,
        canWrite = true,
        showDivider = false,
        readOnly = false,
        onClick = null,
        onEdit = onNote
    )
}
