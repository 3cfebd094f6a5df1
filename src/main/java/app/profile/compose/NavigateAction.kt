package app.profile.compose

import kotlin.jvm.internal.Lambda

/**
 * Wraps the icon button click callback.
 */
internal class NavigateAction(
    private val onClick: () -> Unit,
) : Lambda<Unit>(0), Function0<Unit> {

    /**
     * Forwards each click unchanged; no arguments are passed on.
     */
    override fun invoke() = onClick()
}
