package app.profile.compose

import kotlin.jvm.internal.Lambda

/**
 * Replaces line separators with spaces before passing the text on.
 */
internal class SingleLineTextHandler(
    private val onText: (String) -> Unit,
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(text: String) {
        onText.invoke(
            if (text.contains(System.lineSeparator())) {
                text.replace(System.lineSeparator(), " ")
            } else {
                text
            }
        )
    }
}
