/*
 * Handles selection of a configuration. In IN_APP display mode it builds and applies an
 * InAppConfiguration from the editable configurations. In other modes it only flips the toolbox
 * open flag.
 */
package app.configurator4

import app.caldaro.OrderType
import app.configurator3.ConfiguratorController

internal class ConfigurationSelectOp(
    private val presenter: ConfiguratorPresenter
) : (ConfiguratorController) -> Unit {

    override fun invoke(controller: ConfiguratorController) {
        val orderType = controller.projectController.projectState.resolveDisplayMode()
        if (orderType == OrderType.IN_APP) {
            // An empty list becomes null, so the op returns without changing anything.
            val configurations = controller.projectController.projectState.getEditableConfigurations(true, true)
                .ifEmpty { null }
                ?: return
            // singleOrNull is non-null only for exactly one element. Two or more configurations go
            // to the else branch and are applied together.
            val configuration = configurations.singleOrNull()
            when {
                configuration != null -> {
                    // A single non-modular configuration is applied with the selected accessory
                    // and the in-app target. A modular one only toggles the toolbox.
                    if (!configuration.isModular) {
                        presenter.applyConfigurationState(
                            InAppConfiguration.create(
                                listOf(configuration),
                                controller.projectController.selectedAccessory,
                                InAppConfiguration.ConfigTarget.TARGET_IN_APP_CONFIG
                            ), false
                        )
                    } else {
                        presenter.setToolboxOpen(!presenter.toolboxOpen)
                    }
                }
                else -> {
                    presenter.applyConfigurationState(
                        InAppConfiguration.create(configurations),
                        false
                    )
                }
            }
        } else {
            presenter.setToolboxOpen(!presenter.toolboxOpen)
        }
    }
}
