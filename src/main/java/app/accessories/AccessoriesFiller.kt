/*
 * Loads accessory targets through the shared target loader. applyAccessories fills a
 * TargetLoader.LoadInput with the modifiables, the catalog, the ACCESSORIES type, and the queries
 * and extractors that loader calls, then hands it to TargetLoader.loadTargets. The same 50-entry
 * LRU cache is passed in as the target cache on every call, so it carries over between calls until
 * onFinish clears it.
 */
package app.accessories

import app.configuration.creation.TargetLoader
import app.data.row.Command
import app.functional.BiFunction
import app.functional.Function
import app.functional.TriFunction
import app.data.row.Row
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import app.data.row.DataLayerRegistry
import app.network.LruCache
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.Catalog

class AccessoriesFiller(databaseRegistry: DataLayerRegistry) : Command(databaseRegistry) {
    /**
     * Shared by every applyAccessories call on this instance. It is emptied only in onFinish.
     */
    private val accessoryCache: LruCache<Long, MutableMap<Long, Long>> = LruCache(50)

    override fun onFinish() {
        accessoryCache.clear()
    }

    fun applyAccessories(accessorizables: Collection<Modifiable>, associatedCatalog: Catalog) {
        val data = AssemblyLocation.LocationTempData()
        val loadInput = TargetLoader.LoadInput()
        loadInput.targetCache = accessoryCache
        loadInput.modifiables = accessorizables
        loadInput.catalog = associatedCatalog
        loadInput.modifiableType = Modifiable.ModifiableType.ACCESSORIES
        // Anchor locations are searched using the catalog's own assembly location ordering,
        // captured from the catalog passed to this call.
        loadInput.fileableQuery = TriFunction { type, ids, parentIds -> instance.database.getCache().assemblyLocations().findAnchorLocations(type, ids, parentIds, associatedCatalog.sorting().assemblyLocations) }
        loadInput.containerQuery = PriceMapper(this, 0) as Function<Collection<Long>, Row>
        loadInput.targetExtractor = AssemblyLocationCreator(this, data) as BiFunction<Row, Catalog, BaseTarget>
        // In rows read here, column 22 is the container id and column 23 is the fileable key.
        loadInput.containerIdExtractor = Function { row -> row.getLong(22) }
        loadInput.fileableKeyExtractor = Function { row -> row.getLong(23) }
        TargetLoader.loadTargets(loadInput)
    }
}
