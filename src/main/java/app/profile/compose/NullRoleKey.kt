/*
 * Yields null for every index within roles; indexes outside it throw.
 */
package app.profile.compose

public class NullRoleKey(internal final val roles: List<Any?>) : Function1<Int, Any?> {

    public override fun invoke(index: Int): Any? {
        val role = roles.get(index)
        return null
    }
}
