/*
 * Replays a pending toolbox request stored on the presenter as a pair of arguments to
 * switchToolbox. It then clears the request, so a later call does nothing until a new one is
 * stored.
 */
package app.configurator4

import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController

internal class RestoreConfigPoint(
    private val controller: ConfiguratorPresenter,
) : Lambda<Unit>(1), (ConfiguratorController) -> Unit {
    override fun invoke(configurator: ConfiguratorController) {
        val request = controller.toolboxRequest
        if (request != null) {
            controller.switchToolbox(configurator, request.first, request.second)
        }
        controller.toolboxRequest = null
    }
}
