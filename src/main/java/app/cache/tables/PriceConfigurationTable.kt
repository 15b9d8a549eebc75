/*
 * Caches price configuration entries, each an id with a variable and an application stored as
 * text. execute sends every incoming record through an inline mapper that validates both enums
 * before writing a row. findKeyed reads one entry back by primary key. The schema from create must
 * match the three data types findKeyed passes to the query.
 */
package app.cache.tables

import app.cache.contracts.PriceConfigurationStore
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.prices.Application
import com.talrerel.quadenix.core.model.enums.prices.Variable
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class PriceConfigurationTable(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?,
) : AbstractCacheTable(cacheManager, dataLayerType),
    PriceConfigurationStore {
    override val cacheName: String
        get() = "price_configuration"

    override fun create() {
        database.execute(
            "CREATE TABLE $cacheName (" +
                "_id INTEGER PRIMARY KEY," +
                "variable TEXT," +
                "application TEXT )",
        )
    }

    /**
     * When true, the table is dropped, so create must run again; when false, all rows are deleted
     * and the schema is kept.
     */
    override fun resetTable(dropTable: Boolean) {
        if (dropTable) database.execute("DROP TABLE IF EXISTS $cacheName")
        else database.delete(cacheName, null)
    }

    /**
     * The filter is on the primary key, so at most one row comes back and the ordering has no
     * effect on the result.
     */
    override fun findKeyed(id: Long): Row {
        val query =
            QueryBuilder.createQuery(40)
                .apply {
                    selectColumns(cacheName, false)
                    from(cacheName)
                    whereLong(cacheName, "_id", id)
                    orderBy(cacheName, "_id", QueryBuilder.SortOrder.ASC)
                }
        // LONG, STRING, STRING match _id, variable and application in schema order.
        return database.query(
            query.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
        )
    }

    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>,
    ): Flowable<TableRows> {
        val rowMapper =
            object : (ValueMap) -> TableRows {
                override fun invoke(valueMap: ValueMap): TableRows {
                    val values =
                        ValuesBuilder()
                    val valuesList = mutableListOf<ValuesBuilder>()
                    val variable: Variable
                    val application: Application
                    // Both enums are parsed before any value is written, so a record with an
                    // unknown variable or application leaves no partial row.
                    try {
                        variable = Variable.safeFromValue(valueMap.getString("variable"))
                        application = Application.safeFromValue(valueMap.getString("application"))
                    } catch (iae: IllegalArgumentException) {
                        // An IllegalArgumentException from either parse turns that record into an
                        // empty TableRows instead of failing the whole Flowable, so bad records
                        // are skipped silently.
                        return TableRows(cacheName, emptyList())
                    }
                    values.putLong("_id", valueMap.getLongOrNull("id"))
                    // The stored text is the enum's serverValue rather than the raw input string.
                    values.putString("variable", variable.serverValue())
                    values.putString("application", application.serverValue())
                    valuesList.add(values)
                    return TableRows(cacheName, valuesList)
                }
            }
        return content.map(rowMapper)
    }

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()
}
