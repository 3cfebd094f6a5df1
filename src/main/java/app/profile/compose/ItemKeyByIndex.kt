/*
 * Turns an index into a key by passing items[index] to keySelector; out-of-range indexes throw.
 */
package app.profile.compose

public class ItemKeyByIndex(private val keySelector: Function1<Any?, Any?>, internal final val items: List<Any?>) : Function1<Int, Any?> {

    public override fun invoke(index: Int): Any? {
        return keySelector(items.get(index))
    }
}
