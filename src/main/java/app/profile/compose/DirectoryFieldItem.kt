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
    val fField = fields.get(index) as DirectoryField
    // An explicit title wins; otherwise the manager supplies the title for the field id.
    val fieldTitle: String =
        if (fField.title != null) fField.title else DirectoryFieldsManager.getInstance()
            .getFieldTitle(fField.id)
    // Subtitle takes priority over number; a field with neither shows an empty string.
    val fieldValue = if ((fField.subtitle != null)) fField.subtitle else (if (fField.number != null) fField.number else "")
    // The callback is attached only to visible fields; hidden fields get null.
    readOnlyOptionsItem(
        fField.id,
        fieldTitle,
        fieldValue,
        fField.isVisible,
        false,
        false,
        fField.hasNumber(),
        null,
        if ((fField.isVisible)) callback else null
    )
}
