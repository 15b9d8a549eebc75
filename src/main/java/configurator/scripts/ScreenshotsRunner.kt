package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController
import scripts.ConfiguratorScriptsImpl.DriverScope as ReportOptions
import kotlinx.coroutines.flow.toList

/**
 * Make screenshots for all, or part of all, projects configurations.
 */
internal class ScreenshotsRunner(
    /** Way to communicate with other script operations. */
    private val controller: ConfiguratorScriptsImpl,
    /** Controller doing the operation. */
    private val operation: ConfiguratorController,
    /** How to select the products to process. */
    private val selection: ReportOptions,
) {
    suspend fun run() {
        runCatching {
            // Unlike the other reports, this flow runs with filterExisting = true.
            controller
                .configurations(operation, selection, filterExisting = true)
                .toList(controller.remainingConfigurations)
        }.onFailure { controller.reportError(operation, it) }
        // This runs outside runCatching, so it is called whether or not collection succeeded.
        controller.processNextConfiguration(operation)
    }
}
