/*
 * Handles a failed part load on the controller. It reports the error to the model under the
 * instance id of the request's configuration. It then empties the shared set of pending parts and
 * runs the request's callbacks in order, if there are any.
 */
package app.configuration

import app.configurator3.ConfiguratorController
import app.scene5.AddPartState
import com.talrerel.quadenix.core.model.objects.server.BasePart

internal class PartsLoadFailureHandler(
    model: ConfiguratorModel,
    throwable: Throwable,
    request: AddPartState,
    parts: MutableSet<BasePart<*, *>>
) : (ConfiguratorController) -> Unit {
    private val model: ConfiguratorModel
    private val throwable: Throwable
    private val request: AddPartState
    private val parts: MutableSet<BasePart<*, *>>
    init {
        this.model = model
        this.throwable = throwable
        this.request = request
        this.parts = parts
    }

    override fun invoke(factory: ConfiguratorController) {
        // A list built from the set is passed here, so clearing the set below does not empty what
        // onPartLoadError received.
        model.onPartLoadError(
            factory,
            throwable,
            request.originalConfig.instanceId(),
            parts.toList(),
            request.chooserItem
        )
        parts.clear()
        val callbacks = request.callbacks
        if (callbacks != null) {
            for (c in callbacks) {
                c.run()
            }
        }
    }
}
