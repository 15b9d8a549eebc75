/*
 * For the editable configurations, either toggles the presenter's toolbox (when the first one is
 * modular) or opens accessory-only in-app configuration. It returns the configurations, or null
 * when there are none.
 */
package app.configurator4

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController

internal class ToggleModularConfig(
    private val controller: ConfiguratorPresenter,
) :
    Lambda<List<Configuration>?>(1), (ConfiguratorController) -> List<Configuration>? {
    override fun invoke(configurator: ConfiguratorController): List<Configuration>? {
        val projectState = configurator.projectController.projectState
        val configurations = projectState.getEditableConfigurations(
            false,
            true
        )
        // The early exit on an empty list also keeps create from throwing.
        if (configurations.isEmpty()) {
            return null
        }
        val firstConfiguration = configurations.firstOrNull()
        // Only the first configuration decides. For example, a modular first item flips
        // toolboxOpen even when later items are not modular, and no in-app session is opened.
        if (firstConfiguration != null && firstConfiguration.isModular) {
            controller.setToolboxOpen(!controller.toolboxOpen)
        } else {
            controller.applyConfigurationState(
                InAppConfiguration.InAppConfigFactory.create(
                    configurations,
                    target = InAppConfiguration.ConfigTarget.TARGET_ACCESSORIES_IN_APP_CONFIG
                ),
                false
            )
        }
        return configurations
    }
}
