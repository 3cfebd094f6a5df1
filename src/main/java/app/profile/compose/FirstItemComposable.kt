/*
 * Renders a lazy-list item whose only content is the itemDivider() call.
 */
package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.FirstItemComposable() {
    itemDivider()
}
