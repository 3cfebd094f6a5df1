/*
 * Shows one phone number as a read-only profile row, labeled by its phone type.
 */
package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evrizo.mobile.android.AppUtils
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO

/**
 * One phone number row of the profile list.
 */
@Composable
internal fun LazyItemScope.TelItem(tels: List<Any?>, index: Int) {
    // The cast throws if the item at index is not a Tel.
    val tel = tels.get(index) as VcardDTO.Description.Tel
    // The title is the string resource that AppUtils maps the tel's type to, with an empty id and
    // no callback.
    readOnlyOptionsItem(
        "",
        stringResource(id = AppUtils.getPhoneTypeLabelRes(tel.type)),
        tel.value,
        false,
        false,
        false,
        false,
        null,
        null
    )
}
