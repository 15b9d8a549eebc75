/*
 * Starts loading a new part. A copy of the part is first stored as displayed in the working
 * configuration. The model's add flow then runs with a default-parts computation for the original
 * part. `state.part` must be non-null.
 */
package app.configuration

import app.configurator3.ConfiguratorController
import app.scene5.AddPartState
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance

/**
 * Op to load a new part.
 */
internal class LoadPartAction (
    private val state: AddPartState,
    private val controller: ConfiguratorModel,
    private val partInstances: @JvmSuppressWildcards List<PartInstance>,
    private val selfExceptions: @JvmSuppressWildcards List<Long>) :
    (ConfiguratorController) -> Unit
{
    override fun invoke(configurator: ConfiguratorController) {
        val part = state.part
        state.workingConfig.storeDisplayedPart(part!!.copy(), true)
        val action = ComputeDefaultPartsAction(state, part, selfExceptions)
        ConfiguratorModel.addPart(controller, configurator, state, action, partInstances)
    }
}
