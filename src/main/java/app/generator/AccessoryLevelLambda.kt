/*
 * Suspending step that expands one configuration into a flow at the shade level. When skipShades
 * is set, the input configuration is the only value emitted. Otherwise the missing shades are
 * stored first, and the generator's shadeLevel builds the flow only when the shade mode includes
 * shades.
 */
package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import app.contract.GeneratorContract as GenerationCreator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class AccessoryLevelLambda(
    private val skipShades: Boolean,
    private val creator: GenerationCreator,
    private val generator: ConfigurationGenerator
) : suspend (Configuration) -> Flow<Configuration> {
    override suspend operator fun invoke(configuration: Configuration): Flow<Configuration> =
        if (skipShades) flowOf(configuration) else run {
        for (part: BasePart<*, *> in PartsUtils.missingShades(configuration, creator.creator)) {
            // Missing shades are stored even when includeShades is false, so the single
            // configuration emitted in that case still carries them.
            configuration.storeDisplayedPart(part, true)
        }
        if (!creator.shadeMode.includeShades) {
            flowOf(configuration)
        } else {
            with(generator) { creator.shadeLevel(configuration) }
        }
    }
}
