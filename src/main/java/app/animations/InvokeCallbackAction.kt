/*
 * Wraps a plain callback so it can be handed over as an action.
 */
package app.animations

class InvokeCallbackAction(private val callback: () -> Unit) : () -> Unit {

    override fun invoke() {
        callback()
    }

}
