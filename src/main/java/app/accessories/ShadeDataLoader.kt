/*
 * Loads shade targets through the shared target loader. applyShades fills a TargetLoader.LoadInput
 * with the modifiables, the catalog, the SHADES type, a zone id search ordered by the catalog's
 * zone sorting, and the row mappers, then hands it to TargetLoader.loadTargets. In those rows,
 * column 16 is the container id and column 17 the fileable key.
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
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Zone

class ShadeDataLoader(delegate: DataLayerRegistry) : Command(delegate) {
    /**
     * Holds up to 50 entries and is shared by every applyShades call on this instance. Only
     * onFinish empties it.
     */
    private val shadeCache: LruCache<Long, MutableMap<Long, Long>> = LruCache(50)

    override fun onFinish() {
        shadeCache.clear()
    }

    fun applyShades(colorables: Collection<Modifiable>, associatedCatalog: Catalog) {
        // One zone temp data object is handed to the creator and reused for every target built in
        // this call.
        val data = Zone.ZoneTempData()
        val loadInput = TargetLoader.LoadInput()
        loadInput.targetCache = shadeCache
        loadInput.modifiables = colorables
        loadInput.catalog = associatedCatalog
        loadInput.modifiableType = Modifiable.ModifiableType.SHADES
        loadInput.fileableQuery = TriFunction { type, ids, parentIds -> instance.database.getCache().zones().searchIds(type, ids, parentIds, associatedCatalog.sorting().zones) }
        loadInput.containerQuery = ZoneThemeMapper(this, 0) as Function<Collection<Long>, Row>
        loadInput.targetExtractor = ZoneCreator(this, data) as BiFunction<Row, Catalog, BaseTarget>
        loadInput.containerIdExtractor = Function { row -> row.getLong(16) }
        loadInput.fileableKeyExtractor = Function { row -> row.getLong(17) }
        TargetLoader.loadTargets(loadInput)
    }
}
