/*
 * Keyboard-action handler that hides the software keyboard when an IME action fires.
 */
package app.profile.compose

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlin.jvm.internal.Lambda

internal class DismissOnReceive(
    private val keyboardController: SoftwareKeyboardController?,
) : Lambda<Unit>(1), Function1<KeyboardActionScope, Unit> {

    override fun invoke(scope: KeyboardActionScope) {
        // A null controller means there is nothing to hide, so the call is skipped.
        keyboardController?.hide()
    }
}
