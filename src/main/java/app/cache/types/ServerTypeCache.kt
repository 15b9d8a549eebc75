package app.cache.types

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.network.LruCache
import com.talrerel.quadenix.core.model.objects.server.types.BaseServerType

/**
 * Cache for server types, keyed by their id
 */
abstract class ServerTypeCache<TType : BaseServerType<*>>
constructor(instance: DataLayerRegistry) : Command(instance) {

    /**
     * Holds at most 100 types. An evicted type is rebuilt as a new instance on its next lookup.
     */
    val cache: LruCache<Long, TType> = LruCache(100)

    abstract fun createType(
        id: Long, reference: String, name: String, abbreviation: String?
    ): TType

    /**
     * Look for requested type
     *
     *
     * If it was already instantiated, then it's reused
     * @param row → (Long id, String reference, String name, String abbreviation)
     * @return the cached or newly created type
     */
    operator fun get(row: Row): TType? {
        val id = row.getLong(0)
        // Row columns are 0 id, 1 reference, 2 name and 3 nullable abbreviation. On a cache hit,
        // columns 1 to 3 are not read.
        val type: TType = cache[id] ?: createType(
            id = id,
            reference = row.getString(1),
            name = row.getString(2),
            abbreviation = row.getStringOrNull(3)
        ).also { cache.put(id, it) }
        return type
    }

    /**
     * Emptied when the command finishes, so instances are never reused across runs.
     */
    final override fun onFinish() = cache.clear()
}
