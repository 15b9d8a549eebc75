package download

import app.cache.tables.BaseTable
import data.sync.QueryBuilder
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Completable

/**
 * Deletes from the table the rows whose ids the backend's toRemove answer lists (`{"ids": [...]}`).
 * Documents are keyed by internal_id, the other tables by _id, as CacheDatabase.getIdsForTable
 * reads them.
 */
class TableRemover(private val table: BaseTable) : (ValueMap) -> Completable {
    override fun invoke(removed: ValueMap): Completable = Completable.fromRunnable {
        val ids = removedIds(removed)
        if (ids.isNotEmpty()) {
            val tableName = table.cacheName
            val column = if (tableName == "documents") "internal_id" else "_id"
            table.database.delete(tableName, QueryBuilder.inClause(tableName, column, ids))
        }
    }

    private fun removedIds(removed: ValueMap): List<Long> =
        (removed.getStringList("ids") as List<*>).map { (it as Number).toLong() }
}
