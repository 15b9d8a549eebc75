/*
 * Error callback for a part load. On failure it wraps the throwable, the request and the shared
 * set of pending parts in a PartsLoadFailureHandler. It then passes that handler to the model's
 * runControllerOp, so the failure is handled with the controller.
 */
package app.configuration

import app.scene5.AddPartState
import com.talrerel.quadenix.core.model.objects.server.BasePart

internal class PartsLoadErrorCallback(
    model: ConfiguratorModel,
    request: AddPartState,
    parts: MutableSet<BasePart<*, *>>
) : (Throwable) -> Unit {
    private val model: ConfiguratorModel
    private val request: AddPartState
    private val parts: MutableSet<BasePart<*, *>>
    init {
        this.model = model
        this.request = request
        this.parts = parts
    }

    override fun invoke(t: Throwable) {
        model.runControllerOp(PartsLoadFailureHandler(
            model,
            t,
            request,
            parts
        ))
    }
}
