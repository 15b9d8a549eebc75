package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController
import kotlinx.coroutines.flow.toList

/**
 * Check dimensions coherence for all, or part of all, projects configurations.
 */
internal class DimensionCheckerReport(
    /** Way to communicate with other script operations. */
    private val controller: ConfiguratorScriptsImpl,
    /** Controller doing the operation. */
    private val operation: ConfiguratorController,
) {
    /** Run with error handling. */
    suspend fun run() {
        // Configurations are only gathered into remainingConfigurations here.
        // onConfigurationReceivedFor is called after the full flow is collected, and is skipped if
        // collection fails.
        runCatching {
            controller
                .configurations(operation, ConfiguratorScriptsImpl.DriverScope.ALL_FURNITURES, filterExisting = false)
                .toList(controller.remainingConfigurations)
            controller.processNextConfiguration(operation)
        }.onFailure { controller.reportError(operation, it) }
    }
}
