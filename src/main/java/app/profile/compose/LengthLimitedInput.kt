/*
 * Text-change handler that stores input into the state, cut to maxLength characters.
 */
package app.profile.compose

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class LengthLimitedInput(
    private val maxLength: Int,
    private val state: MutableState<String>,
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(text: String) {
        // E.g. maxLength 3 and "abcd" stores "abc".
        val limited = if (text.length > maxLength) text.substring(0, maxLength) else text
        state.value = limited
    }
}
