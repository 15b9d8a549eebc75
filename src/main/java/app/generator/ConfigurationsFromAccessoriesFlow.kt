/*
 * Turns each (modifiable, accessory) pair from the source flow into a new configuration and emits
 * it, in source order. Each new configuration starts as a copy of the base configuration. Its
 * anchor model is then replaced by the modifiable's first anchor model, its accessories and shades
 * are cleared, and a copy of the accessory with a new part location is stored. When structure-only
 * generation is on or shades are not included, the default parts for that accessory are stored
 * selectively. The flow is cold, so every collection collects the source again.
 */
package app.generator

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.contract.GeneratorContract as GenerationParams

/** @see ConfigurationGenerator.configurationsFromAccessories */
class ConfigurationsFromAccessoriesFlow(
    private val source: Flow<Pair<Modifiable, Accessory>>,
    private val baseConfiguration: Configuration,
    private val generationParams: GenerationParams
) : Flow<Configuration> {
    override suspend fun collect(collector: FlowCollector<Configuration>) {
        source.collect { (modifiable, accessory) ->
            val accessoryConfiguration = baseConfiguration.copy()

            // Anchors
            val models = accessoryConfiguration
                .structure()
                .models()
            // All anchor models are removed and at most one is added back, so a modifiable with no
            // anchor models leaves the copy with none.
            models.removeIf { model -> model.fileType() == "anchor" }
            modifiable
                .models("anchor")
                .firstOrNull()
                ?.let(models::add)

            // Accessory
            val copiedAccessory =
                accessory.copy(
                    PartInstance.from(
                        null,
                        PartInstance.PartLocation(1L, -1L, accessory.relationship().location().targets),
                        accessory.relationship().compatibility()
                    )
                )
            // Clearing first means no accessory or shade from the base configuration is carried
            // over before the copied accessory is stored.
            accessoryConfiguration.clearAccessories()
            accessoryConfiguration.clearShades()
            accessoryConfiguration.storeDisplayedPart(copiedAccessory, true)
            val excludeShades =
                !generationParams.shadeMode.includeShades

            // Default parts are computed only when one of the two flags applies; with
            // structureOnly false and includeShades true, only the copied accessory is stored.
            if (generationParams.structureOnly || excludeShades) {
                PartsUtils.defaultPartsOnAccessoryLoad(
                    accessoryConfiguration,
                    generationParams.creator,
                    copiedAccessory,
                    null,
                    emptyList(),
                    false,
                    ModelConfiguration.isApproximativeAccessoryMatchingEnabled
                )
                    .forEach { defaultPart ->
                        if (generationParams.structureOnly &&
                            defaultPart.partType() === ConfigurationPartType.accessory
                        ) {
                            // The cast relies on the partType check above, and these default
                            // accessories are stored only in structure-only mode.
                            accessoryConfiguration.storeDisplayedPart(defaultPart as Accessory, true)
                        }
                        if (excludeShades &&
                            defaultPart.partType() === ConfigurationPartType.shade
                        ) {
                            // A default shade is stored only if its parent id resolves to a
                            // modifiable in this configuration; if the lookup gives null, the
                            // shade is skipped.
                            val shadedModifiable =
                                accessoryConfiguration.modifiableForInstanceId(
                                    defaultPart.relationship().location().parentId,
                                    false
                                )
                            if (shadedModifiable != null) {
                                accessoryConfiguration.storeDisplayedPart(defaultPart as Shade, true)
                            }
                        }
                    }
            }
            // One configuration is emitted per source element, and emit suspends until the
            // collector has handled it.
            collector.emit(accessoryConfiguration)
        }
    }
}
