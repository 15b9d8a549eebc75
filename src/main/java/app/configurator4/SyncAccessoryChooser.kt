/*
 * Opens in-app configuration for the selected accessory when that accessory belongs to the single
 * configuration and the configuration uses points of information. It marks the accessory context
 * as handled, so a repeat call returns early instead of reopening.
 */
package app.configurator4

import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController

internal class SyncAccessoryChooser(
    private val controller: ConfiguratorPresenter,
) : Lambda<Unit>(1), (ConfiguratorController) -> Unit {
    override fun invoke(configurator: ConfiguratorController) {
        val policed = configurator.projectController.projectState
            .getSingleConfiguration()

        // The toolbox-open request runs before the point-of-information checks, so it happens even
        // when a later step returns early.
        if (TopBannerRecap.bannerMode(policed).displayAccessoryChooser) {
            controller.setToolboxOpenAsync(false)
        }
        if (policed == null || !policed.isUsingPOIs(true)) {
            return
        }
        val projectController = configurator.projectController

        val context = projectController.projectState.selectedAccessory
        if (context == null || context.handledByUI) {
            return
        }
        val selectedAccessory = projectController.selectedAccessory
        if (selectedAccessory != null) {
            val accessoryConfig = selectedAccessory.configuration()
            if (accessoryConfig == null || accessoryConfig.instanceId() != policed.instanceId()) return
            val configPendingEdition = controller.pendingConfiguration
            // A pending configuration for a different instance blocks the accessory session. A
            // pending one for the same instance, or none at all, lets it proceed.
            if (configPendingEdition != null && configPendingEdition.instanceId != policed.instanceId()) {
                return
            }
            // The handled flag is set before applyConfigurationState, so it stays set even if
            // applying throws.
            context.handledByUI = true
            controller.applyConfigurationState(
                InAppConfiguration.InAppConfigFactory.create(
                    listOf(policed),
                    selectedAccessory,
                    InAppConfiguration.ConfigTarget.TARGET_IN_APP_CONFIG
                ),
                false
            )
        }
    }
}
