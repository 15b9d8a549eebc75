/*
 * Builds a no-argument callback that, when run, tells the project controller to cancel loading for
 * every part in a set. Each call passes the request's original configuration and chooser item. The
 * set is held by reference, so parts added to or removed from it after construction change which
 * parts get cancelled, and an empty set makes the call do nothing.
 */
package app.configuration

import app.caldaro.ProjectController
import app.configurator3.ConfiguratorController
import app.scene5.AddPartState
import com.talrerel.quadenix.core.model.objects.server.BasePart

internal class CancelLoadingAction(
    requestedParts: MutableSet<BasePart<*, *>>, factory: ConfiguratorController,
    request: AddPartState
) : () -> Unit {
    private val requestedParts: MutableSet<BasePart<*, *>>
    private val factory: ConfiguratorController
    private val request: AddPartState
    init {
        this.requestedParts = requestedParts
        this.factory = factory
        this.request = request
    }

    override fun invoke() {
        for (part in requestedParts) {
            factory.projectController.onPartAction(
                ProjectController.PartAction.CANCEL_LOADING,
                request.originalConfig,
                part,
                request.chooserItem
            )
        }
    }
}
