/*
 * Runs a part removal. It builds the accessory-removal computation for this state and controller
 * and passes it to the model's remove flow with the refresh flag.
 */
package app.configuration

import app.configurator3.ConfiguratorController
import app.scene5.RemovePartState

/**
 * Op to unload a part.
 */
internal class UnloadPartAction(
    private val controller: ConfiguratorModel,
    private val state: RemovePartState,
    private val refresh: Boolean) :
    (ConfiguratorController) -> Unit
{
    override fun invoke(configurator: ConfiguratorController)
    {
        val action = AccessoryRemovalAction(state, configurator)
        ConfiguratorModel.removePart(controller, configurator, state, action, refresh)
    }
}
