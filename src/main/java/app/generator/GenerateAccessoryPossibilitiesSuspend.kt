package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import generation.GenerationParams

private class GenerateAccessoryPossibilitiesSuspend(
    private val generator: ConfigurationGenerator,
    private val params: GenerationParams,
    private val baseConfiguration: Configuration,
    private val set: Set<Long>
) {
    /**
     * Forwards the stored params, base configuration and id set together with each configuration
     * it is given.
     */
    suspend operator fun invoke(configuration: Configuration) =
        generator.configurationsFromAccessoriesWithDefaults(
            params,
            baseConfiguration,
            configuration,
            set
        )
}
