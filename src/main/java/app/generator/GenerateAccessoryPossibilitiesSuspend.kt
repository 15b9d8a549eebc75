/*
 * Wraps ConfigurationGenerator.configurationsFromAccessories as a suspend function value. Each
 * call runs it with the fixed params as receiver, passing the base configuration, the given
 * configuration and the same shared mutable set every time, and returns the resulting flow.
 */
package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.contract.GeneratorContract as GenerationParams
import kotlinx.coroutines.flow.Flow

class GenerateAccessoryPossibilitiesSuspend(
    private val generator: ConfigurationGenerator,
    private val params: GenerationParams,
    private val baseConfiguration: Configuration,
    private val set: MutableSet<Long>
) : suspend (Configuration) -> Flow<Configuration> {
    override suspend operator fun invoke(configuration: Configuration) =
        with(generator) { params.configurationsFromAccessories(
            baseConfiguration,
            configuration,
            set
        ) }
}
