/*
 * Sets the presenter's auto-apply flag first, then has it refresh the album for the given
 * controller.
 */
package app.configurator4

import app.configurator3.ConfiguratorController

internal class RefreshOp(
    private val presenter: ConfiguratorPresenter
) : (ConfiguratorController) -> Unit {

    override fun invoke(controller: ConfiguratorController) {
        presenter.setAutoApplyFlag()
        presenter.refreshAlbum(controller)
    }
}
