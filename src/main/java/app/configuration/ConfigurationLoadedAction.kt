package app.configuration

import app.configurator3.ConfiguratorController
import app.scene5.SceneContent

/**
 * Bridge forwarding the loaded 3D data to the model.
 */
internal class ConfigurationLoadedAction(
    private val controller: ConfiguratorModel,
    private val controller2: ConfiguratorController) :
    (SceneContent) -> Unit
{
    override fun invoke(scene: SceneContent)
    {
        // Forwards the scene unchanged with the controller captured at construction.
        ConfiguratorModel.on3dDataLoaded(controller, controller2, scene)
    }
}
