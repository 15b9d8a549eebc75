package app.configuration

import app.caldaro.ProjectEditState
import app.configurator3.ConfiguratorController

/**
 * Op to update state once the model has been loaded.
 */
internal class InitialLoadAction(
    private val controller: ConfiguratorModel,
    private val controller2: ConfiguratorController,
    private val options: ProjectEditState) :
    () -> Unit
{
    override fun invoke()
    {
        // Adapts a no-argument callback to onModelLoaded, using the controller and options
        // captured at construction.
        controller.onStateLoaded(controller2, options)
    }
}
