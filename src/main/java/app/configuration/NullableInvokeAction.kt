/*
 * Runs the wrapped action when present. A null action returns null and does nothing.
 */
package app.configuration

class NullableInvokeAction(private val action: (() -> Unit)?) : () -> Unit? {
    override fun invoke(): Unit? = action?.invoke()
}
