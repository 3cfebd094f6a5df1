package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Same body as FirstItemComposable: a divider between two groups of rows.
 */
@Composable
internal fun LazyItemScope.SecondItemComposable() {
    itemDivider()
}
