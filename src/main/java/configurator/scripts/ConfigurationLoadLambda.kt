/*
 * Takes the next configuration id off the batch, loads it and emits it to the flow, consuming one
 * entry per call.
 */
package configurator.scripts

import app.configuration.creation.QuadenixConfigurationCreator
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Configuration>.loadNextConfiguration(
        batch: BatchScriptSettings,
        onError: (Throwable) -> Unit,
) {
    // removeAt(0) throws on an empty list, so callers must check configurationIds first; the entry
    // is consumed even when loading fails.
    val configData = batch.configurationIds.removeAt(0)

    try {
        val config = ConfigurationConverter.readConfigurationId(
                configData.configurationId,
                QuadenixConfigurationCreator.noOptionsProvider(),
                false
        )
        // Without an output name, the export name is the reference plus the index, such as
        // "<reference>_3" for index 3.
        config.exportName = configData.outputName ?: "${config.reference()}_${configData.index}"
        emit(config)
    } catch (e: Throwable) {
        // Failures are reported through onError, not thrown, and nothing is emitted.
        onError(IllegalArgumentException("Could not load configuration id: ${configData.configurationId}", e))
    }
}
