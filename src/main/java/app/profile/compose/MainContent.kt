/*
 * Composes the profile screen body by forwarding the view model and the back, edit and save
 * callbacks to profileView.
 */
package app.profile.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.event.ui.ProfileViewViewModel

/**
 * Hosts profileView inside the padding the scaffold passes in.
 */
@Composable
internal fun MainContent(
    viewModel: ProfileViewViewModel,
    onBack: () -> Unit,
    onEdit: (String) -> Unit,
    onSave: (String, String, String, Boolean) -> Unit,
    padding: PaddingValues,
) {
    // The scaffold's padding becomes a padding modifier, so the body stays inside the insets the
    // scaffold reports.
    profileView(
        viewModel,
        onBack,
        onEdit,
        onSave,
        Modifier.padding(padding)
    )
}
