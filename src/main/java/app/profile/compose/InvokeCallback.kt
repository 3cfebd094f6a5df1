/*
 * Wraps a no-argument callback and forwards each invocation to it.
 */
package app.profile.compose

public class InvokeCallback(private val callback: Function0<Unit>) : Function0<Unit> {

    public override fun invoke() {
        callback.invoke()
    }
}
