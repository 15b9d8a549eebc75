/*
 * Called for one assembly location with the id of the accessory it hangs from, it builds the list
 * of accessories that fit at the next level and appends it to the shared results list. Lists are
 * cached per part instance in accessoriesByInstance. In SIMPLEST accessory mode the shared usedIds
 * set is read and grown, so ids taken by an earlier call are dropped from later ones, and the
 * results depend on call order.
 */
package app.generator

import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import app.contract.GeneratorContract as GenerationCreator
import app.util.Pair2 as ValuePair

class AccessoryLocationLambda(
    private val configuration: Configuration,
    private val level: Long,
    private val compatibilityId: Long?,
    private val accessoriesByInstance: MutableMap<
        PartInstance,
        ValuePair<AssemblyLocation, List<Accessory>>>,
    private val creator: GenerationCreator,
    private val generator: ConfigurationGenerator,
    private val usedIds: MutableSet<Long>,
    private val results: MutableList<ValuePair<AssemblyLocation, List<Accessory>>>
) : (AssemblyLocation, Long) -> Unit {

    override fun invoke(location: AssemblyLocation, previousId: Long) {
        val previous: Accessory? = configuration.accessoryForInstanceId(previousId)

        // The instance sits one level below level, under previousId; compatibilityId must be
        // non-null here or the !! throws a NullPointerException.
        val instance: PartInstance = PartInstance.from(
            null,
            PartInstance.PartLocation(
                level + 1,
                previousId,
                PartInstance.PartTarget.fromAsList(location.internalId(), null)
            ),
            PartInstance.PartCompatibility(compatibilityId!!, location.id())
        )

        // Repeat calls for an equal instance reuse the cached pair. In SIMPLEST mode the trimmed
        // list goes into a separate pair, so the cached list stays as built.
        var accessories = accessoriesByInstance[instance]

        if (accessories == null) {
            var baseAccessories: List<Accessory> =
                creator.creator.getAccessoriesForLocationNow(
                    configuration,
                    instance,
                    FillMode.CONSTRUCTION_ONLY
                )

            // A non-overridable location keeps at most the one accessory the theme binds to this
            // target and parent. If the theme binds nothing, or the bound id is not among the
            // construction-only candidates, the list becomes empty.
            if (!location.overridable()) {
                val bindItemId: Long? =
                    configuration.assemblyThemeInstance().itemIdOnTarget(
                        location,
                        previousId
                    )

                val filteredAccessory: Accessory? =
                    if (bindItemId != null) baseAccessories.firstOrNull { it.id() == bindItemId } else null

                baseAccessories =
                    if (filteredAccessory == null) {
                        emptyList()
                    } else {
                        listOf(filteredAccessory)
                    }
            }

            // The generator's filterAccessories narrows the list further against previous, which
            // is nullable.
            val accessoriesV2 =
                with(generator) { baseAccessories.filterAccessories(previous) }

            accessories =
                ValuePair<AssemblyLocation, List<Accessory>>(location, accessoriesV2.toMutableList())

            accessoriesByInstance.put(instance, accessories)
        }

        // Apply uniqueness logic
        if (creator.accessoryMode == GenerationCreator.AccessoryMode.SIMPLEST) {
            accessories = ValuePair<AssemblyLocation, List<Accessory>>(
                accessories.first,
                accessories.second.filterNot { usedIds.contains(it.id()) }
            )
            // Example: with usedIds {1, 2} and a cached list with ids 1, 3 and 4, this call keeps
            // 3 and 4, and usedIds becomes {1, 2, 3, 4}.
            usedIds.addAll(accessories.second.map { it.id() })
        }

        // Locations left with no accessories add nothing to results, but their empty list stays
        // cached.
        if (accessories.second.isNotEmpty()) {
            results.add(accessories)
        }
    }
}
