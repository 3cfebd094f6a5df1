/*
 * Action that calls the view model's refreshData on every invoke.
 */
package app.profile.compose

import app.event.ui.ProfileViewViewModel
import kotlin.jvm.internal.Lambda

internal class ReloadAction(
    private val viewModel: ProfileViewViewModel,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() = viewModel.refreshData()
}
