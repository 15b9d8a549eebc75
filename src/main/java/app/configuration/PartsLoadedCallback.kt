/*
 * Success callback for a part load. It receives the loaded parts paired with their scene content.
 * It forwards them, together with the request and the shared set of pending parts, to the model's
 * runControllerOp as a PartsLoadedHandler.
 */
package app.configuration

import app.scene5.AddPartState
import app.scene5.SceneContent
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.BasePart

internal class PartsLoadedCallback(
    model: ConfiguratorModel,
    request: AddPartState,
    parts: MutableSet<BasePart<*, *>>
) : (Pair2<List<BasePart<*, *>>, SceneContent>) -> Unit {
    private val model: ConfiguratorModel
    private val request: AddPartState
    private val parts: MutableSet<BasePart<*, *>>
    init {
        this.model = model
        this.request = request
        this.parts = parts
    }

    override fun invoke(partsAndModels: Pair2<List<BasePart<*, *>>, SceneContent>) {
        model.runControllerOp(PartsLoadedHandler(
            model,
            request,
            partsAndModels,
            parts
        ))
    }
}
