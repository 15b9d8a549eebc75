/*
 * Opens a shades-only in-app configuration for the project's editable configurations. It returns
 * those configurations, or null when there are none.
 */
package app.configurator4

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController

internal class OpenShadesConfig(
    private val controller: ConfiguratorPresenter,
) : Lambda<List<Configuration>?>(1), (ConfiguratorController) -> List<Configuration>? {
    override fun invoke(configurator: ConfiguratorController): List<Configuration>? {
        val projectState = configurator.projectController.projectState
        val configurations = projectState.getEditableConfigurations(
            false,
            true
        )
        // Returning here keeps the empty list away from create, which would throw on it; the
        // caller gets null instead.
        if (configurations.isEmpty()) {
            return null
        }
        controller.applyConfigurationState(
            InAppConfiguration.InAppConfigFactory.create(
                configurations,
                target = InAppConfiguration.ConfigTarget.TARGET_SHADES_IN_APP_CONFIG
            ),
            false
        )
        return configurations
    }
}
