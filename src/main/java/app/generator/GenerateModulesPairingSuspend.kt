package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import generation.GenerationParams

private class GenerateModulesPairingSuspend(
    private val generator: ConfigurationGenerator,
    private val params: GenerationParams,
    private val baseConfiguration: Configuration,
    private val set: Set<Long>
) {
    /**
     * Same forwarding as for accessories with defaults, but the filter keeps only modular
     * accessories.
     */
    suspend operator fun invoke(configuration: Configuration) =
        generator.configurationsFromAccessories(
            params,
            baseConfiguration,
            configuration,
            set
        ) { accessory -> accessory.isModular }
}
