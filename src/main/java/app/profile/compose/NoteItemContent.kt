package app.profile.compose

import android.text.TextUtils
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo
import kotlin.jvm.internal.Lambda

/**
 * Builds the note row, falling back to an empty string when presence is missing.
 */
internal class NoteItemContent(
    private val onNote: (String, String, String, Boolean) -> Unit,
    private val parentChanged: Int,
    private val contactInfo: State<CombinedContactInfo?>,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0b101_0001) == 0b0001_0000 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1_656_213_125, changed, -1, "com.evrizo.mobile.android.ui.fragments.compose.ProfileView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileUI.kt:157)")
        }
        // TextUtils.isEmpty treats null and empty notes alike, so both show as an empty string;
        // contactInfo must be non-null on every read.
        val note = if (getContactInfo(contactInfo)!!.contactDTO.presence != null &&
            !TextUtils.isEmpty(getContactInfo(contactInfo)!!.contactDTO.presence!!.note)
        ) {
            getContactInfo(contactInfo)!!.contactDTO.presence!!.note
        } else {
            ""
        }
        // Unlike the role row, the note is writable: onClick is null, edits go to onNote through
        // onEdit, and no divider follows.
        readOnlyOptionsItem(
            "",
            stringResource(R.string.detail_note_tile),
            note,
            canRead = true,
            canWrite = true,
            showDivider = false,
            readOnly = false,
            onClick = null,
            onEdit = onNote,
            composer,
            ((parentChanged shl 0xF) and 0xE000000) or 0xDB6C06
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
