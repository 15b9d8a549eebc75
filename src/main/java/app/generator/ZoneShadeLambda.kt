/*
 * Called for each zone of a modifiable part, it collects the shades that fit that zone into the
 * shared results list. The key is a part instance built from the modifiable's level and parent id,
 * the zone's material ids, and the compatibility id paired with the zone id. Each list is cached
 * in shadesByInstance, so equal instances reuse it.
 */
package app.generator

import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Zone
import app.contract.GeneratorContract as GenerationCreator
import app.util.Pair2 as ValuePair

class ZoneShadeLambda(
    private val compatibilityId: Long,
    private val shadesByInstance: MutableMap<PartInstance, ValuePair<Zone, List<Shade>>>,
    private val results: MutableList<ValuePair<Zone, List<Shade>>>,
    private val creator: GenerationCreator ,
    private val configuration: Configuration,
    private val withOptions: Boolean,
    private val generator : ConfigurationGenerator
): (Zone, Modifiable) -> Unit {
    override fun invoke(zone: Zone, modifiable: Modifiable) {

        val instance: PartInstance = PartInstance.from(null,
            PartInstance.PartLocation(modifiable.level(), modifiable.idAsParent(), PartInstance.PartTarget.from(zone.materialIds())),
            PartInstance.PartCompatibility(compatibilityId, zone.id()))

        var shades: ValuePair<Zone, List<Shade>>? = shadesByInstance.get(instance)

        if (shades == null) {
            // Non-overridable zones get no shades. Otherwise shades are fetched with NO_OPTIONS
            // when withOptions is set and with NOTHING when it is not.
            val zoneShade: List<Shade> = if (zone.overridable()) creator.creator.getShadesForZoneNow(configuration, instance,
                if (withOptions) FillMode.NO_OPTIONS else FillMode.NOTHING) else emptyList()
            // The cached list is the one filterShades returns, so the fetch and filter run once
            // per distinct instance.
            shades = ValuePair(zone, generator.filterShades(zoneShade).toMutableList())
            shadesByInstance.put(instance, shades)
        }
        // Empty shade lists stay cached but are not added to results; unlike accessories, no ids
        // are tracked across calls.
        if (shades.second.isNotEmpty()) {
            results.add(shades)
        }
    }
}
