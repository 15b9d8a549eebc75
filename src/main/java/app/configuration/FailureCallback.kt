package app.configuration

/**
 * Failure handler for chain to load parts.
 */
internal class FailureCallback(
    private val callback: () -> Unit) : (Throwable) -> Unit
{
    override fun invoke(error: Throwable)
    {
        // The error is dropped, so the callback runs the same for any failure.
        callback()
    }
}
