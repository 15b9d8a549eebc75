/*
 * Sets the presenter's hide-toolbox flag to false through setHidesToolbox, whatever its current
 * value.
 */
package app.configurator4

import app.configurator3.ConfiguratorController

internal class SelectionUpdateOp(
    private val presenter: ConfiguratorPresenter
) : (ConfiguratorController) -> Unit {

    override fun invoke(controller: ConfiguratorController) {
        presenter.setHidesToolbox(controller, false)
    }
}
