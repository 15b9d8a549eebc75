/*
 * Clears cached data as a no-argument function. With keepRefreshDates it resets each cache type's
 * table unless that table qualifies to be kept, then prunes refresh_dates down to the kept tables.
 * Otherwise it clears only the given table and its refresh dates. Both paths then reset the stored
 * cache state and TempRawData, dropping them on a full reset and emptying them otherwise. Every
 * database access goes through cache.database!!, so a null database throws.
 */
package app.dbcache

import app.cache.tables.BaseTable
import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase.CacheType
import analytics.PreferencesStore
import data.sync.QueryBuilder

/** Performs the cache clean, when needed. */
class CacheCleaner constructor(
    private val keepRefreshDates: Boolean,
    private val cache: CacheDatabase,
    private val fullReset: Boolean,
    private val minVersion: Int,
    private val table: CacheType?,
) : () -> Unit {
    override fun invoke() {
        if (keepRefreshDates) {
            val keepTables: MutableList<String> = mutableListOf()
            for (cacheType in CacheType.values()) {
                val table: BaseTable = cache.getCache(cacheType)
                // A table is kept only if JSON caching is allowed and max(96, batchSize) <=
                // minVersion. With minVersion 100, batchSize 40 gives 96 and is kept, while
                // batchSize 120 is reset.
                if (!(cache.isJsonCacheAllowed(fullReset) && maxOf(96, table.batchSize) <= minVersion)) {
                    table.resetTable(fullReset)
                    table.closeDataLayer()
                    continue
                }
                keepTables.add( // Keep previous refresh dates on update.
                    table.label
                        ?: error("$cacheType specifies that it must be kept on upgrade, but did not give a table to keep")
                )
            }
            // Deletes the refresh_dates rows whose table_name is not a kept label. When nothing is
            // kept, the table is dropped on a full reset with minVersion under 96, and emptied in
            // every other case.
            if (keepTables.isNotEmpty()) {
                val query = StringBuilder(keepTables.size * 3)
                QueryBuilder.appendColumnTo(query, "refresh_dates", "table_name")
                query.append(" NOT IN(")
                QueryBuilder.appendValuesTo(query, keepTables)
                cache.database!!.delete(
                    "refresh_dates",
                    query.append(")").toString()
                )
            } else {
                if (fullReset && 96 > minVersion) {
                    cache.database!!.execute("DROP TABLE IF EXISTS refresh_dates")
                } else {
                    cache.database!!.delete("refresh_dates", null)
                }
            }
            if (!fullReset) {
                DataLayerRegistry.preferencesData
                    .putString(PreferencesStore.PreferenceKey.SELECTED_SECONDARY_USER_ID, null)
            }
        } else {
            // A null table skips this clear, but the state and TempRawData resets below still run.
            if (table != null) {
                val cache: BaseTable = cache.getCache(table)
                cache.clearTable()
                cache.closeDataLayer()
                val tables = arrayListOf(cache.cacheName)
                for (linkedTable in cache.linkedTables) {
                    tables.add(linkedTable.first)
                }
                // The local cache shadows the constructor field, so this.cache is needed here to
                // reach the database.
                this.cache.database!!.delete(
                    "refresh_dates",
                    QueryBuilder.inClause(
                        "refresh_dates",
                        "table_name",
                        tables
                    )
                )
            }
        }
        CacheStateWriter.reset(cache.database!!, fullReset)
        if (fullReset) {
            cache.database!!.execute("DROP TABLE IF EXISTS TempRawData")
        } else {
            cache.database!!.delete("TempRawData", null)
        }
    }
}
