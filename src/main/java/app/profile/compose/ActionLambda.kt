/*
 * Wraps a click callback as a Function0 that forwards each invoke.
 */
package app.profile.compose

import kotlin.jvm.internal.Lambda

internal class ActionLambda(
    private val onClick: () -> Unit,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() = onClick()
}
