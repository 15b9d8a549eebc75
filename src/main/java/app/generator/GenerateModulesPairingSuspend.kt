/*
 * Wraps configurationsFromAccessories as a suspend function value, as
 * GenerateAccessoryPossibilitiesSuspend does, but passes a filter so only accessories whose
 * isModular is true are considered. The same mutable set instance goes to every call.
 */
package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.contract.GeneratorContract as GenerationParams
import kotlinx.coroutines.flow.Flow

class GenerateModulesPairingSuspend(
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
        ) { accessory -> accessory.isModular } }
}
