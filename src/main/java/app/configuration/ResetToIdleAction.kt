package app.configuration

import app.configurator3.ConfiguratorController

/**
 * Op to set the state to idle.
 */
object ResetToIdleAction : (ConfiguratorController) -> Unit
{
    // Holds no state, so one shared instance serves every call.
    override fun invoke(configurator: ConfiguratorController)
    {
        configurator.projectController.setUserContextState(ArPresenter.ArState.IDLE, true)
    }
}
