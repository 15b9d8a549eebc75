/*
 * Flips the presenter's hidesToolboxOnExit through setHidesToolbox. When multi-selection is
 * disabled and the flag is already false, it returns. So in that mode the flag can be turned off
 * but never on.
 */
package app.configurator4

import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

internal class MultiSelectionToggleOp(
    private val presenter: ConfiguratorPresenter
) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        when {
            !ModelConfiguration.isMultiSelectionEnabled && !presenter.hidesToolboxOnExit ->
                return
            else -> presenter.setHidesToolbox(controller, !presenter.hidesToolboxOnExit)
        }
    }
}
