/*
 * Builds a cold flow that emits accessory configurations for the left and then the right modular
 * location of the configuration's first modules manager. If neither pairing is valid, the flow
 * emits the input configuration instead. Nothing runs until the returned flow is collected.
 */
package app.generator

import com.talrerel.quadenix.core.model.enums.assembly.LocationOrientation
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import app.contract.GeneratorContract as GenerationParams

class ModulesPairingConfigurationSuspend(
    private val generator: ConfigurationGenerator,
    private val params: GenerationParams
) : suspend (Configuration) -> Flow<Configuration> {

    override suspend operator fun invoke(configuration: Configuration): Flow<Configuration> {
        // Only the first module is used. Without any module the result is an empty flow, so not
        // even the input configuration is emitted.
        val modulesManager = configuration.allModules().firstOrNull()
            ?: return emptyFlow()
        return flow {
            var isValid = false
            modulesManager
                .modularLocationForOrientation(LocationOrientation.LEFT)
                ?.let {
                    // emitAccessoryConfigurations emits straight into this flow's collector and
                    // returns whether the pairing was valid. The two components of the location
                    // pair are passed as separate arguments.
                    isValid = generator.emitAccessoryConfigurations(
                        params,
                        this,
                        configuration,
                        it.first,
                        it.second
                    )
                }
            modulesManager
                .modularLocationForOrientation(LocationOrientation.RIGHT)
                ?.let {
                    // This result is combined with the LEFT one, so a valid left pairing stays
                    // valid even when the right one is invalid.
                    isValid = isValid or generator.emitAccessoryConfigurations(
                        params,
                        this,
                        configuration,
                        it.first,
                        it.second
                    )
                }
            // Without a valid pairing, the configuration itself is emitted
            if (!isValid) {
                emit(configuration)
            }
        }
    }
}
