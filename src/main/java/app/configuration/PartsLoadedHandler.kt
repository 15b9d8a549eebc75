/*
 * Applies a finished part load on the controller. It hands the loaded parts and scene content to
 * the model under the instance id of the request's configuration. It then tells the project
 * controller to finish cache loading for each pending part and empties the pending set, which the
 * load callbacks share.
 */
package app.configuration

import app.caldaro.ProjectController
import app.configurator3.ConfiguratorController
import app.scene5.AddPartState
import app.scene5.SceneContent
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.BasePart

internal class PartsLoadedHandler(
    model: ConfiguratorModel,
    request: AddPartState,
    partsAndModels: Pair2<List<BasePart<*, *>>, SceneContent>,
    parts: MutableSet<BasePart<*, *>>
) : (ConfiguratorController) -> Unit {
    private val model: ConfiguratorModel
    private val request: AddPartState
    private val partsAndModels: Pair2<List<BasePart<*, *>>, SceneContent>
    private val parts: MutableSet<BasePart<*, *>>
    init {
        this.model = model
        this.request = request
        this.partsAndModels = partsAndModels
        this.parts = parts
    }

    override fun invoke(factory: ConfiguratorController) {
        val configInstanceId: Long = request.originalConfig.instanceId()
        ConfiguratorModel.onPartModelLoaded(model,
            factory,
            configInstanceId,
            partsAndModels.first,
            request.chooserItem,
            partsAndModels.second
        )
        // This loop walks the pending set, not the loaded list in partsAndModels.first. The two
        // can differ, and each pending part gets FINISH_CACHE_LOADING either way.
        for (part in parts) {
            factory.projectController.onPartAction(
                ProjectController.PartAction.FINISH_CACHE_LOADING,
                request.originalConfig,
                part,
                request.chooserItem
            )
        }
        parts.clear()
    }
}
