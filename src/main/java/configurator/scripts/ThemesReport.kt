package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import scripts.ConfiguratorScriptsImpl.DriverScope as ReportOptions
import coroutines.ExceptionUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * List themes associated to all, or selected all, furnitures.
 */
internal class ThemesReport(
    /** Way to communicate with other script operations. */
    private val controller: ConfiguratorScriptsImpl,
    /** Controller doing the operation. */
    private val operation: ConfiguratorController,
    /** How to select the products to process. */
    private val selection: ReportOptions,
) {
    /**
     * Errors are reported to the controller. finishScriptFor runs only after every configuration
     * has been collected.
     */
    suspend fun run() {
        runCatching {
            controller
                .configurations(configurator = operation, driverScope = selection, filterExisting = false)
                .collect(ThemesReportCollector(controller))
            controller.finishScript(operation)
        }.onFailure { controller.reportError(operation, it) }
    }

    private class ThemesReportCollector(
        /** Way to communicate with other script operations. */
        private val controller: ConfiguratorScriptsImpl,
    ) : FlowCollector<Configuration> {
        override suspend fun emit(value: Configuration) {
            // Configurations without furniture produce no row.
            if (!value.hasFurniture()) return

            val furniture = value.furniture()
            // Rows go to the stream whose header is written by ResultsHeaderWriter.
            val stream = controller.openReportStream(ResultsHeaderWriter)
            // A configuration without a theme writes no row.
            val theme = value.themeInstance().theme() ?: return
            // Only documents attached to a theme provide the photo url.
            val photo = theme.photo()?.asDocument()?.takeIf { it.fileableType() == "theme" }?.url().orEmpty()
            // Column order must match ResultsHeaderWriter: references, product id and name, then
            // theme id, name and photo.
            val row =
                listOf<String>(
                    furniture.internalReference(),
                    furniture.reference(false, true, false),
                    value.furniture().id().toString(),
                    value.name(),
                    theme.id().toString(),
                    theme.name().orEmpty(),
                    photo,
                )
            if (row.isNotEmpty()) stream.append(ExceptionUtils.joinToLine(row))
        }
    }
}
