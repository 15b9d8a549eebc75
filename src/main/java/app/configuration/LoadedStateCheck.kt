/*
 * A controller predicate that is true only when the model's data state is LOADED.
 */
package app.configuration

import app.configurator3.ConfiguratorController

internal class LoadedStateCheck : (ConfiguratorController) -> Boolean {
    override fun invoke(controller: ConfiguratorController): Boolean {
        return controller.model.dataState == ConfiguratorModel.DataState.LOADED
    }
}
