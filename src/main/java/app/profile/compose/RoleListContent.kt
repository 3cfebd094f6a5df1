/*
 * Supplies the body of a lazy list by taking the configured roles and emitting one RoleItem per
 * role, passing the selected role and the selection callback through.
 */
package app.profile.compose

import androidx.compose.foundation.lazy.LazyListScope
import com.evrizo.mobile.android.Role
import com.evrizo.mobile.android.UserConfigManager

/**
 * Fills the role dialog's list with the roles of the user config.
 */
internal class RoleListContent(
    private val selectedRole: Role?,
    private val onSelect: Function1<String, Unit>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // toList gives one list, so the count and the per-index lookups come from the same data.
        val innerItems: List<Any?> = UserConfigManager.getInstance().roles.toList()
        // The key is null, so rows are keyed by position, and NullRoleKey fills the content-type
        // slot with null for each index.
        lazyListScope.items(
            innerItems.size,
            null,
            NullRoleKey(innerItems)
        ) { index -> RoleItem(innerItems, selectedRole, onSelect, index) }
    }
}
