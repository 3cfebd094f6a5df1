package app.profile.compose

import androidx.compose.foundation.lazy.LazyListScope
import com.evrizo.mobile.android.UserConfigManager
import com.evrizo.mobile.android.Role

public class RoleListContent(
    private val selectedRole: Role?,
    private val onSelect: Function1<String, Unit>
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyListScope: LazyListScope) {
        // The roles are copied once, so count and rows read the same snapshot.
        val innerItems = UserConfigManager.get().roles.toList()
        // A null key keys rows by position; NullRoleKey fills the content-type slot.
        lazyListScope.items(
            innerItems.size,
            null,
            NullRoleKey(innerItems),
            RoleItem(innerItems, selectedRole, onSelect)
        )
    }
}
