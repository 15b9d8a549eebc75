/*
 * Loads base targets for the modifiables that are not yet ready, grouping them by container id and
 * fileable key, resolving each target's overridable flag from a per-container map, and saving each
 * target into every modifiable that shares its container and key. The container maps come from
 * targetCache, or from containerQuery for containers missing from it, which are then cached. A
 * second query, fileableQuery, streams the target rows, and the extractors read each row's target,
 * container id and key.
 */
package app.configuration.creation

import app.network.LruCache
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.functional.BiFunction
import app.functional.Function
import app.functional.TriFunction

object TargetLoader {
    /** Groups the modifiables of one container by their fileable key. */
    @Suppress("MemberVisibilityCanBePrivate")
    class ModifiableGroup {
        /**
         * Insertion order keeps each key's list in the iteration order of modifiables, which sets
         * the index passed to saveTarget.
         */
        val modifiablesByKey: LinkedHashMap<Any, MutableList<Modifiable>> = LinkedHashMap()
    }

    /**
     * Loads the targets of the modifiables whose construction data is not ready yet and saves
     * them into those modifiables.
     * <p>
     *     The overridable flags of each container come from [LoadInput.targetCache]; containers
     *     missing from the cache are read from the database and then cached.
     * </p>
     *
     * @param input the modifiables, the queries and the extractors to use.
     */
    fun loadTargets(input: LoadInput) {
        val containersEntries = mutableMapOf<Long, ModifiableGroup>()
        val foreignEntries = mutableSetOf<Long>()
        val parentModelIds = mutableSetOf<Long>()
        var foreignColumnName: String? = null

        for (modifiable in input.modifiables!!) {
            val containerId = modifiable.containerId(input.modifiableType)
            // Modifiables that are already ready or have no container id are skipped entirely.
            if (!modifiable.isConstructionDataReady && containerId != null) {
                val fileableInfo = modifiable.fileableInfo
                // Only the first eligible modifiable's column name is kept and used for the
                // fileable query.
                if (foreignColumnName == null) foreignColumnName = fileableInfo.first
                foreignEntries.add(modifiable.fileableInfo.second)
                parentModelIds.add(containerId)
                containersEntries.getOrPut(containerId) { ModifiableGroup() }
                    .modifiablesByKey.getOrPut(fileableInfo.second) { mutableListOf() }
                    .add(modifiable)
            }
        }

        // Still null means no modifiable qualified, so no query runs.
        if (foreignColumnName == null) return

        // Fill in the overridable maps of the containers that are not cached yet
        val uncachedIds = mutableListOf<Long>()
        val overridableTarget = mutableMapOf<Long, MutableMap<Long, Long>>()
        for (parentId in parentModelIds) {
            val cached = input.targetCache!![parentId]
            if (cached == null) {
                uncachedIds.add(parentId)
            } else {
                overridableTarget[parentId] = cached
            }
        }

        if (uncachedIds.isNotEmpty()) {
            for (parentId in uncachedIds) {
                // Empty maps are created first so the row loop can write into them, and a
                // container with no rows is still cached as empty instead of being queried again.
                overridableTarget[parentId] = mutableMapOf()
            }
            input.containerQuery!!.call(parentModelIds).use { cursor ->
                while (cursor.moveToNext()) {
                    // Columns are container id, target id and value; the value is later looked up
                    // by the target id.
                    overridableTarget[cursor.getLong(0)]!![cursor.getLong(1)] = cursor.getLong(2)
                }
                for (parentId in uncachedIds) {
                    overridableTarget[parentId]?.let { input.targetCache!!.put(parentId, it) }
                }
            }
        }

        input.fileableQuery!!.apply(foreignColumnName, foreignEntries, parentModelIds).use { cursor ->
            val baseTargets = mutableListOf<BaseTarget>()
            // -1 forces a map lookup on the first row; after that the lookup is repeated only when
            // the container id differs from the previous row's.
            var parentModelId: Long = -1
            var overridable: MutableMap<Long, Long>? = mutableMapOf()

            while (cursor.moveToNext()) {
                val baseTarget = input.targetExtractor!!.apply(cursor, input.catalog)
                baseTargets.add(baseTarget)

                val newParentId = input.containerIdExtractor!!.call(cursor)
                if (parentModelId != newParentId) {
                    overridable = overridableTarget[newParentId]
                    parentModelId = newParentId
                }

                if (baseTarget.overridable()) {
                    val overridableValue = overridable!![baseTarget.id()]
                    // A value of 1 defers to the target's removable flag; otherwise any positive
                    // value means overridable, and 0, a negative value or a missing entry means
                    // not, e.g. 2 gives true and absent gives false.
                    val isOverridable = if (overridableValue == 1L) {
                        baseTarget.isRemovable
                    } else {
                        overridableValue != null && overridableValue > 0
                    }
                    baseTarget.setOverridable(isOverridable)
                }

                containersEntries[newParentId]?.let { container ->
                    val fileableKey = input.fileableKeyExtractor!!.call(cursor)
                    container.modifiablesByKey[fileableKey]?.let { modifiables ->
                        for ((index, modifiable) in modifiables.withIndex()) {
                            // The first modifiable of a key gets false and every later one true;
                            // three sharing a key get false, true, true.
                            modifiable.saveTarget(input.modifiableType, baseTarget, index > 0)
                        }
                    }
                }
            }
        }
    }

    /** Attaches their documents (photos) to the accessory and shade targets of the given modifiables. */
    fun attachTargetDocuments(dataLayer: DataLayerRegistry, modifiables: Collection<Modifiable>) {
        val allAccessoryTargets = ArrayList<BaseTarget>()
        val allShadeTargets = ArrayList<BaseTarget>()

        // Targets are gathered from every modifiable first, so each kind is filled in a single
        // call.
        for (modifiable in modifiables) {
            allAccessoryTargets.addAll(modifiable.allTargets(ModifiableType.ACCESSORIES))
            allShadeTargets.addAll(modifiable.allTargets(ModifiableType.SHADES))
        }

        // Accessory targets are attached before shade targets, one call per kind.
        dataLayer.documentData.attachDocuments(allAccessoryTargets)
        dataLayer.documentData.attachDocuments(allShadeTargets)
    }

    /**
     * Every field except catalog and modifiableType is dereferenced with !! in loadTargets, so
     * they must be set before calling it.
     */
    class LoadInput {
        var targetCache: LruCache<Long, MutableMap<Long, Long>>? = null
        var modifiables: Collection<Modifiable>? = null
        var catalog: Catalog? = null
        var modifiableType: ModifiableType? = null
        var containerQuery: Function<Collection<Long>, Row>? = null
        var fileableQuery: TriFunction<String, Collection<Long>, Collection<Long>, Row>? = null
        var targetExtractor: BiFunction<Row, Catalog, BaseTarget>? = null
        var fileableKeyExtractor: Function<Row, Long>? = null
        var containerIdExtractor: Function<Row, Long>? = null
    }
}
