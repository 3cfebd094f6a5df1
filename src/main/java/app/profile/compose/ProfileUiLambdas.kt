package app.profile.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the profile screen.
object ProfileUiLambdas {
    /**
     * The tracked flag is false and the wrapped classes hold no state, so each instance here is
     * shared for every composition. Each key matches the key its class passes to traceEventStart;
     * change both together.
     */
    val presenceTitleLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(-835891558, false, PresenceTitleComposable.instance) as (Composer, Int) -> Unit

    val accentIconLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(-1562419272, false, AccentIconComposable.instance) as (Composer, Int) -> Unit

    /**
     * Item lambdas take LazyItemScope first, the shape expected for lazy list item content.
     */
    val firstItemLambda: (LazyItemScope, Composer, Int) -> Unit =
        composableLambdaInstance(2081247100, false, FirstItemComposable.instance) as (LazyItemScope, Composer, Int) -> Unit

    val secondItemLambda: (LazyItemScope, Composer, Int) -> Unit =
        composableLambdaInstance(1140123243, false, SecondItemComposable.instance) as (LazyItemScope, Composer, Int) -> Unit

    val iconLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(-861804249, false, IconComposable.instance) as (Composer, Int) -> Unit

    val optionIconLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(-679736042, false, OptionIconComposable.instance) as (Composer, Int) -> Unit

    val roleTitleLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(1808344906, false, RoleTitleComposable.instance) as (Composer, Int) -> Unit

    val roleIconLambda: (Composer, Int) -> Unit =
        composableLambdaInstance(1344725740, false, RoleIconComposable.instance) as (Composer, Int) -> Unit
}
