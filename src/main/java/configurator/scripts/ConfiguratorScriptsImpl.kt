/*
 * Builds lazy coroutine flow stages that turn furniture into configurations loaded with their
 * predefined project, and then keep only configurations that still miss screenshots. Each Flow
 * class wraps an upstream flow and, when collected, passes that upstream a matching collector. The
 * collector transforms or filters each element and emits it into the downstream collector, so
 * nothing runs until the outer flow is collected.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator.ConfigurationHelper
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Furniture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector


/**
 * The flow is cold, so every collect call collects the upstream again and rebuilds each
 * configuration.
 */
class FurnitureMapFlow(private val upstream: Flow<Furniture>) : Flow<Configuration> {
    override suspend fun collect(collector: FlowCollector<Configuration>) {
        this.upstream.collect(FurnitureMapCollector(collector))
    }
}


/** Loads the stored configuration of each furniture and passes it on. */
class FurnitureMapCollector(private val downstream: FlowCollector<Configuration>) : FlowCollector<Furniture> {
    override suspend fun emit(value: Furniture) {
        // The furniture id alone selects the stored configuration that gets built.
        val configuration = DataLayerRegistry.configurationData.buildConfigurationFromFurnitureId(value.id(), null)
        // The predefined project is loaded before emitting, so downstream stages only ever see a
        // loaded configuration.
        ConfigurationHelper.loadPredefinedProject(configuration)
        this.downstream.emit(configuration)
    }
}


class ConfigurationFilterFlow(
    private val upstream: Flow<Configuration>,
    private val scripts: ConfiguratorScriptsImpl,
) : Flow<Configuration> {
    override suspend fun collect(collector: FlowCollector<Configuration>) {
        // A new filter collector is created for each collection, and the same scripts instance is
        // shared by all of them.
        this.upstream.collect(ConfigurationFilterCollector(collector, scripts))
    }
}


/** Passes on only the configurations that still miss screenshots. */
class ConfigurationFilterCollector(
    private val downstream: FlowCollector<Configuration>,
    private val scripts: ConfiguratorScriptsImpl,
) : FlowCollector<Configuration> {
    override suspend fun emit(value: Configuration) {
        // Configurations that fail the check are dropped without notice, and the ones that pass
        // keep their upstream order.
        if (scripts.hasMissingScreenshots(value)) {
            this.downstream.emit(value)
        }
    }
}


/** Final configurations of a configuration, computed for its own furniture. */
fun finalConfigurationsOfConfiguration(
    configurationsFor: suspend (Configuration?, Furniture) -> Flow<Configuration>,
): suspend (Configuration) -> Flow<Configuration> = { configuration ->
    configurationsFor(configuration, configuration.furniture())
}


/** Final configurations of a furniture that has no configuration yet. */
fun finalConfigurationsOfFurniture(
    configurationsFor: suspend (Configuration?, Furniture) -> Flow<Configuration>,
): suspend (Furniture) -> Flow<Configuration> = { furniture ->
    configurationsFor(null, furniture)
}
