/*
 * Builds the list of parts to take out of the working configuration when a part is removed, then
 * removes them. The removed part is listed itself only when the state reports no changes. For an
 * accessory, every accessory the parts utilities say must go with it is added as well. Each
 * collected part is removed from `state.workingConfig`, and the same list is returned to the
 * caller.
 */
package app.configuration

import app.data.row.DataLayerRegistry
import app.scene5.RemovePartState
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils

/**
 * Op to apply the computed changes when removing accessory part.
 */
internal class AccessoryRemovalAction(
    private val state: RemovePartState,
    private val controller: ConfiguratorController
) : () -> List<BasePart<*, *>>
{
    override fun invoke(): MutableList<BasePart<*, *>> {
        val changedParts = mutableListOf<BasePart<*, *>>()
        val partToUnload = state.part
        // With `hasChanges` true, a non-accessory part yields an empty list, and nothing is
        // removed.
        if (!state.hasChanges && partToUnload != null) {
            changedParts.add(partToUnload)
        }
        val parttype = partToUnload?.partType()
        if (parttype == ConfigurationPartType.accessory) {
            // The registry is cleared before the accessory lookup runs.
            DataLayerRegistry.clear()
            val initialConfig = state.originalConfig
            // Non-null here, because `parttype` can only equal `accessory` when `partToUnload` is
            // non-null.
            val part = state.part!!
            val itemsToRemoveIds = state.removedIds
            val partsResolver =
                AccessoryLookup(controller)
            val parts =
                if (part !is Accessory) {
                    throw IllegalArgumentException(
                        "Unsupported part type for item unloading : ${part.partType()}"
                    )
                } else {
                    PartsUtils.accessoriesToRemoveOnAccessoryLoad(
                        initialConfig, part, null, itemsToRemoveIds, partsResolver
                    )
                }
            changedParts += parts
        }
        // Removal happens after the whole list is built, so the lookup above still sees the
        // unmodified working configuration.
        changedParts.forEach {
            state.workingConfig.removePart(it)
        }
        return changedParts
    }
}
