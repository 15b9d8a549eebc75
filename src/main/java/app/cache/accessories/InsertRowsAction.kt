/*
 * Inserts one batch of rows into a named table of the given cache with a single insertAll call
 * when invoked.
 */
package app.cache.accessories

import app.cache.tables.AbstractCacheTable
import data.sync.TableRows
import data.sync.ValuesBuilder

internal class InsertRowsAction(
    private val cache: AbstractCacheTable,
    private val tableName: String,
    private val data: List<ValuesBuilder>,
) : () -> Unit {
    override fun invoke() {
        cache.database.insertAll(listOf(TableRows(tableName, data)))
    }
}
