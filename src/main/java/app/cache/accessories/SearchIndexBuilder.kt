/*
 * Rebuilds a search table from a delimited text column. It first deletes every index row, then
 * writes one (_id, value) row per distinct split value of each non-null source value, in inserts
 * of at most 100 rows.
 */
package app.cache.accessories

import app.cache.tables.AbstractCacheTable
import app.util.CollectionUtils
import app.util.TextUtils2
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.ValuesBuilder

object SearchIndexBuilder {
    fun rebuild(
        cache: AbstractCacheTable,
        sourceTableName: String,
        idxTableName: String,
        splitColumnName: String,
    ) {
        // Passing null as the condition clears the whole index table before it is rebuilt.
        cache.database.delete(idxTableName, null)
        var query = QueryBuilder.createQuery(200)
        query.selectColumns(sourceTableName, false, "_id", splitColumnName)
        query.from(sourceTableName)
        query.whereNotNull(sourceTableName, splitColumnName)
        cache.database.query(
            query.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
        ).use { results ->
            var builder: ValuesBuilder
            var locationValues = mutableListOf<ValuesBuilder>()
            while (results.moveToNext()) {
                val id = results.getLong(0)
                // Splitting into a set collapses repeated values within one string. A null split
                // result adds no rows for that id.
                TextUtils2.splitToSet(results.getString(1))?.let { values ->
                    locationValues?.run {
                        values.forEach { value ->
                            builder = ValuesBuilder().also {
                                it.longs["_id"] = id
                                it.putString(splitColumnName, value)
                            }

                            add(builder)
                        }
                    }
                }
            }

            // Rows are collected fully and then inserted in batches of 100. For example, 250 rows
            // become batches of 100, 100 and 50.
            locationValues?.let { rows ->
                CollectionUtils.partition(rows, 100) { data ->
                    InsertRowsAction(cache, idxTableName, data).invoke()
                }
            }
        }
    }
}
