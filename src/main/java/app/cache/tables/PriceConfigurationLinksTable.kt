/*
 * Caches links between price-configurable items and price configurations, and answers which
 * configurations apply to a batch of items. execute turns each synced ValueMap into at most one
 * row and drops links whose type ConfigurableType rejects. calculatePrices reads those rows back
 * by type and item ids. create must run before either method, and resetTable drops or empties the
 * table.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.PriceQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.prices.ConfigurableType
import com.talrerel.quadenix.core.model.interfaces.PriceConfigurable
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

class PriceConfigurationLinksTable internal constructor(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType
) : BaseTable(
    cacheManager,
    dataLayerType
), PriceQueries {
    override fun create() {
        database.execute(
            "CREATE TABLE price_configuration_links (" +
                "_id INTEGER PRIMARY KEY," +
                "price_configurable_id INTEGER," +
                "price_configurable_type TEXT," +
                "price_configuration_id INTEGER " +
                ")"
        )
        // The index lists type before id, matching calculatePrices, which filters on a single type
        // plus a list of ids.
        database.execute(
            "CREATE INDEX price_configuration_links_price_configurable_typeprice_configurable_id_idx" +
                " ON price_configuration_links" +
                "(price_configurable_type,price_configurable_id)"
        )
    }

    override val cacheName: String
        get() = "price_configuration_links"

    override val linkedTables: List<Pair2<String, String>>
        get() = emptyList()

    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableRows> {
        // An IllegalArgumentException from type parsing returns an empty TableRows rather than
        // nothing, because an RxJava map must produce a non-null value for every input; the stream
        // then goes on with the next link.
        return (content.map rowBuilder@{ valueMap ->
            val builder = ValuesBuilder()
            val values: MutableList<ValuesBuilder> = mutableListOf()
            val type = try {
                ConfigurableType
                    .safeFromValue(valueMap.getNonBlankString("price_configurable_type"))
            } catch (e: IllegalArgumentException) {
                // Links with an unknown configurable type are dropped
                return@rowBuilder TableRows("price_configuration_links", emptyList())
            }
            builder.putLong("_id", valueMap.getLongOrNull("id"))
            builder.putLong(
                "price_configurable_id",
                valueMap.getLongOrNull("price_configurable_id")
            )
            builder.putString("price_configurable_type", type.serverValue())
            builder.putLong(
                "price_configuration_id",
                valueMap.getLongOrNull("price_configuration_id")
            )
            values.add(builder)
            return@rowBuilder (TableRows("price_configuration_links", values))
        })
    }

    /**
     * With dropTable the table and its index are removed, so create must run again before use;
     * otherwise delete is called with no condition.
     */
    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS " + "price_configuration_links")
        } else {
            database.delete("price_configuration_links", null)
        }
    }

    /**
     * The type is taken from the first entry only, and the ids of all entries are matched under
     * that type, so in a mixed list only items of the first entry's type can match. A null or
     * empty list leaves type null and ids empty. Rows come back ordered by link _id ascending, as
     * (price_configurable_id, price_configuration_id) longs.
     */
    override fun calculatePrices(priceConfigurations: List<PriceConfigurable.PriceConfigurableInfo>?): Row {
        val ids = mutableListOf<Long>()
        var type: String? = null

        for (info in priceConfigurations.orEmpty()) {
            if (type == null) {
                type = info.type().serverValue()
            }
            ids.add(info.id())
        }
        val builder = QueryBuilder.createQuery(40).apply {
            selectColumns(
                "price_configuration_links",
                false,
                "price_configurable_id",
                "price_configuration_id"
            )
            from("price_configuration_links")
            whereString(
                table = "price_configuration_links",
                column = "price_configurable_type",
                value = type
            )
            whereIn(table = "price_configuration_links", column = "price_configurable_id", values = ids)
            orderBy(
                table = "price_configuration_links",
                column = "_id",
                order = QueryBuilder.SortOrder.ASC
            )
        }
        return database.query(builder.toString(), DataType.LONG, DataType.LONG)
    }

    companion object {
        const val VERSION: Int = 0
    }
}
