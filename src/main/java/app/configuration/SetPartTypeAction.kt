/*
 * Writes the loading part type into the project controller's `sequence`. The AR state is then
 * updated through the presenter's extension, before any refresh happens.
 */
package app.configuration

import app.configurator3.ConfiguratorController

/**
 * Op to mark the current loading part type.
 */
internal class SetPartTypeAction(
    private val type: Short,
    private val loader: ArPresenter,
    private val refresh: Boolean
) : (ConfiguratorController) -> Unit
{
    override fun invoke(controller: ConfiguratorController)
    {
        controller.projectController.sequence = type
        with(loader) { controller.updateArState(refresh) }
    }
}
