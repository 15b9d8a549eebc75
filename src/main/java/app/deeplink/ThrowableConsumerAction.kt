/*
 * Forwards each Throwable unchanged to onError.
 */
package app.deeplink

class ThrowableConsumerAction(
    private val onError: (Throwable) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = onError(e)
}
