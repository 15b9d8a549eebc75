/*
 * Runs on the controller when the 3D mode changes. If data was not yet loaded, it first runs a
 * ConfiguratorLoadFinishAction through the model. It then marks the data NOT_LOADED and asks the
 * dialog manager for the matching loading dialog.
 */
package app.configuration

import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

internal class ModeChangeAction(model: ConfiguratorModel, mode: Mode3d) :
    (ConfiguratorController) -> Unit {
    private val model: ConfiguratorModel
    private val mode: Mode3d
    init {
        this.model = model
        this.mode = mode
    }

    override fun invoke(controller: ConfiguratorController) {
        if (model.dataState !== ConfiguratorModel.DataState.LOADED) {
            model.runWithController(ConfiguratorLoadFinishAction(model))
        }
        model.dataState = ConfiguratorModel.DataState.NOT_LOADED
        controller.dialogManager.onModeChanged(mode, null)
    }
}
