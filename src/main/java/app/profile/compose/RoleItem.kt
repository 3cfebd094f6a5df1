package app.profile.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.Role

/**
 * One role of the role dialog's list, with a divider above every role but the first.
 */
@Composable
internal fun LazyItemScope.RoleItem(
    roles: List<Any?>,
    selectedRole: Role?,
    onSelect: (String) -> Unit,
    index: Int
) {
    // The cast throws if the list holds anything other than a Role.
    val role = roles.get(index) as Role
    // Divider between consecutive roles
    if (index != 0) {
        // Zero padding on every side, so the divider spans the full row width.
        Divider(
            Modifier.padding(0f.dp, 0f.dp, 0f.dp, 0f.dp),
            colorResource(id = R.color.evrizo_divider_color)
        )
    }
    roleListItems(
        roleItem = role,
        isSelected = role.id == selectedRole?.id,
        onSelect = onSelect
    )
}
