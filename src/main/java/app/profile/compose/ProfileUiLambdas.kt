package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Shared composable lambda instances used by the profile screen.
internal object ProfileUiLambdas {
    /**
     * The lambdas hold no state, so each instance here is shared for every composition.
     */
    val presenceTitleLambda: @Composable () -> Unit = { PresenceTitleComposable() }
    val accentIconLambda: @Composable () -> Unit = { AccentIconComposable() }

    /**
     * Item lambdas take LazyItemScope, the shape expected for lazy list item content.
     */
    val firstItemLambda: @Composable LazyItemScope.() -> Unit = { FirstItemComposable() }
    val secondItemLambda: @Composable LazyItemScope.() -> Unit = { SecondItemComposable() }
    val iconLambda: @Composable () -> Unit = { IconComposable() }
    val optionIconLambda: @Composable () -> Unit = { OptionIconComposable() }
    val roleTitleLambda: @Composable () -> Unit = { RoleTitleComposable() }
    val roleIconLambda: @Composable () -> Unit = { RoleIconComposable() }
}
