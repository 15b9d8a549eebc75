/*
 * Deferred callback that runs RecapController.clearProjectName, deleting any cached form photo.
 */
package app.fragments

internal class ProceedRunnable(private val controller: RecapController) : () -> Unit {
    override fun invoke() {
        RecapController.clearProjectName(controller)
    }
}
