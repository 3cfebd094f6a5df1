/*
 * Type selector that ignores its argument and always returns null.
 */
package app.profile.compose

internal object NullItemType : Function1<Any?, Any?> { public override fun invoke(p1: Any?): Nothing? = null }
