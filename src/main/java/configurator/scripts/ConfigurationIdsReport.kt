package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter.ConfigurationIdStyle
import scripts.ConfiguratorScriptsImpl.DriverScope as ReportOptions
import coroutines.ExceptionUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * Recompute and store all configuration ids.
 */
internal class ConfigurationIdsReport(
    /** Way to communicate with other script operations. */
    private val controller: ConfiguratorScriptsImpl,
    /** Controller doing the operation. */
    private val operation: ConfiguratorController,
    /** How to select the products to process. */
    private val selection: ReportOptions,
) {
    /**
     * Any failure while collecting or finishing goes to reportErrorFor. finishScriptFor is reached
     * only after the whole flow has been collected.
     */
    suspend fun run() {
        runCatching {
            controller.configurations(configurator = operation, driverScope = selection, filterExisting = false)
                .collect(ConfigurationIdsCollector(controller, selection))
            controller.finishScript(operation)
        }.onFailure { controller.reportError(operation, it) }
    }

    private class ConfigurationIdsCollector(
        /** Way to communicate with other script operations. */
        private val controller: ConfiguratorScriptsImpl,
        /** How to select the products to process. */
        private val selection: ReportOptions,
    ) : FlowCollector<Configuration> {
        override suspend fun emit(value: Configuration) {
            // Configurations without furniture produce no row.
            if (!value.hasFurniture()) return

            val furniture = value.furniture()
            // The stream is requested for every configuration, with ExportHeadersWriter(selection)
            // passed as its header writer.
            val stream = controller.openReportStream(ExportHeadersWriter(selection))
            // Falls back to the CLASSIC id style when there is no script run or no current entry.
            val id = value.convert.configurationId(controller.scriptRun?.current?.configurationIdStyle ?: ConfigurationIdStyle.CLASSIC)
            // Theme mode writes seven columns ending with the id. Otherwise there are three:
            // furniture id, configuration reference, id.
            val row =
                if (selection.forThemes) {
                    // In theme mode, a configuration without a theme writes no row at all.
                    val theme = value.themeInstance().theme() ?: return
                    // Only documents attached to a theme provide the photo url.
                    val photo = theme.photo()?.asDocument()?.takeIf { it.fileableType() == "theme" }?.url().orEmpty()
                    listOf<String>(
                        furniture.internalReference(),
                        furniture.reference(false, true, false),
                        value.name(),
                        theme.id().toString(),
                        theme.name().orEmpty(),
                        photo,
                        id,
                    )
                } else {
                    listOf<String>(
                        furniture.id().toString(),
                        value.reference(),
                        id,
                    )
                }
            if (row.isNotEmpty()) stream.append(ExceptionUtils.joinToLine(row))
        }
    }
}
