/*
 * Renders the directory field at the given index as a read-only profile row, filling in a title
 * and a value when the field lacks them.
 */
package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evrizo.mobile.android.DirectoryField
import com.evrizo.mobile.android.DirectoryFieldsManager

/**
 * One directory field row of the profile list; a visible field can be edited through [callback].
 */
@Composable
internal fun LazyItemScope.DirectoryFieldItem(
    fields: List<Any?>,
    callback: (String, String, String, Boolean) -> Unit,
    index: Int
) {
    val directoryField = fields.get(index) as DirectoryField
    // A missing title is looked up by field id through DirectoryFieldsManager.
    val fieldTitle: String =
        if (directoryField.title != null) directoryField.title else DirectoryFieldsManager.getInstance()
            .getFieldTitle(directoryField.id)
    // The value prefers subtitle, then number, then an empty string; with subtitle null and number
    // "42", the row shows "42".
    val fieldValue = if ((directoryField.subtitle != null)) directoryField.subtitle else (if (directoryField.number != null) directoryField.number else "")
    // Hidden fields get a null callback, and hasNumber() is passed on as a flag.
    readOnlyOptionsItem(
        directoryField.id,
        fieldTitle,
        fieldValue,
        directoryField.isVisible,
        false,
        false,
        directoryField.hasNumber(),
        null,
        if ((directoryField.isVisible)) callback else null
    )
}
