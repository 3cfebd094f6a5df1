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

class RoleItem(
    private val roles: List<Any?>,
    private val selectedRole: Role?,
    private val onSelect: Function1<String, Unit>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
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
        val id = role.getId()
        // With no selected role, the id is compared with false instead of another id.
        roleListItems(
            roleItem = role,
            isSelected = id == (selectedRole?.getId() ?: false),
            onSelect = onSelect
        )
    }
}
