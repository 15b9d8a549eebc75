/*
 * Caches option rows in the options table, grouped by option_item_id. execute flattens each
 * incoming map into one row, taking ids, references and custom fields from the raw map and dates,
 * priority, prices and texts from its fromCatalog view. findBatch fetches every option of several
 * option items in one query. resetTable drops or empties the table. The read types in findBatch
 * follow the column order of create, so the two must change together.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.network.PipeStrings
import app.query.BatchQueries
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow
import app.db.tables.OptionsTable as OptionFmt
import app.util.Pair2

class OptionTable(cacheManager: CacheDatabase, dataLayerType: DataLayerRegistry.DataLayerType?) : BaseTable(cacheManager, dataLayerType), BatchQueries {
    /**
     * The 31 DataType entries match the 31 columns of create, in order. REAL price columns such as
     * price, ecotax, vat, ecom, cost_p and promo_p are read as BIG_DECIMAL, while c_n_1 to c_n_5
     * are read as DOUBLE. v_from and v_until are read as LONG and prio as INT.
     */
    override fun findBatch(optionItemIds: Collection<Long>): Row {
        return database.query(QueryBuilder.createQuery(40)
                .selectColumns("options", false)
                .from("options")
                .whereIn("options", "option_item_id", optionItemIds)
                .toString(),
                DataType.LONG,
                DataType.LONG,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.DOUBLE,
                DataType.DOUBLE,
                DataType.DOUBLE,
                DataType.DOUBLE,
                DataType.DOUBLE,
                DataType.LONG,
                DataType.LONG,
                DataType.INT,
                DataType.BIG_DECIMAL,
                DataType.BIG_DECIMAL,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.BIG_DECIMAL,
                DataType.STRING,
                DataType.BIG_DECIMAL,
                DataType.BIG_DECIMAL,
                DataType.BIG_DECIMAL
        )
    }

    override fun create() {
        // v_from and v_until are declared DATETIME but are filled from findLong values in execute
        // and read back as LONG.
        database.execute("CREATE TABLE options (_id INTEGER PRIMARY KEY,option_item_id INTEGER,variant_ref TEXT,shade_refs TEXT,msc TEXT,msc_ze TEXT,mar TEXT,c_s_1 TEXT,c_s_2 TEXT,c_s_3 TEXT,c_s_4 TEXT,c_s_5 TEXT,c_n_1 REAL,c_n_2 REAL,c_n_3 REAL,c_n_4 REAL,c_n_5 REAL,v_from DATETIME,v_until DATETIME,prio INTEGER,price REAL,ecotax REAL,ref TEXT,ext_ref TEXT,name TEXT,url TEXT,vat REAL,ecom_c TEXT,ecom REAL,cost_p REAL,promo_p REAL )")
        database.execute(OptionFmt.INDEX_SQL)
    }

    /**
     * true drops options, so create must run before the table is used again. false deletes with no
     * condition and keeps the schema.
     */
    override fun resetTable(dropExisting: Boolean) {
        if (dropExisting) {
            database.execute("DROP TABLE IF EXISTS options")
        } else {
            database.delete("options", null)
        }
    }

    override val cacheName: String get() {
        return "options"
    }

    override val linkedTables: List<Pair2<String, String>> get() {
        return emptyList()
    }

    override fun execute(call: ApiCall, content: Flow<ValueMap>): Flow<TableRows> {
        // Values are put by column name, so their order here need not follow the table. Only the
        // read order in findBatch must match create.
        val mapper = { values: ValueMap ->
            val builder = ValuesBuilder()
            val valueBuilders = ArrayList<ValuesBuilder>()
            val apiRow = values.fromCatalog()
            builder.putLong("_id", values.getLong("id"))
            builder.putLong("option_item_id",
                    values.getLong("option_item_id"))
            builder.putString("variant_ref",
                    values.getNonBlankString("variant_reference"))
            builder.putString("shade_refs",
                    PipeStrings.normalizePipeList(values.getNonBlankString("shade_references")))
            builder.putString("msc",
                    PipeStrings.normalizePipeList(values.getNonBlankString("module_shade_categories")))
            builder.putString("msc_ze",
                    PipeStrings.normalizePipeList(values.getNonBlankString("module_shade_categories_zone_exclusion")))
            builder.putString("mar",
                    PipeStrings.normalizePipeList(values.getNonBlankString("module_accessory_references")))
            builder.putString("c_s_1",
                    PipeStrings.normalizePipeList(values.getNonBlankString("c_string_1")))
            builder.putString("c_s_2",
                    PipeStrings.normalizePipeList(values.getNonBlankString("c_string_2")))
            builder.putString("c_s_3",
                    PipeStrings.normalizePipeList(values.getNonBlankString("c_string_3")))
            builder.putString("c_s_4",
                    PipeStrings.normalizePipeList(values.getNonBlankString("c_string_4")))
            builder.putString("c_s_5",
                    PipeStrings.normalizePipeList(values.getNonBlankString("c_string_5")))
            builder.putDouble("c_n_1",
                    values.getDoubleOrNull("c_number_1"))
            builder.putDouble("c_n_2",
                    values.getDoubleOrNull("c_number_2"))
            builder.putDouble("c_n_3",
                    values.getDoubleOrNull("c_number_3"))
            builder.putDouble("c_n_4",
                    values.getDoubleOrNull("c_number_4"))
            builder.putDouble("c_n_5",
                    values.getDoubleOrNull("c_number_5"))
            builder.putLong("v_from",
                    apiRow.findLong("valid_from"))
            builder.putLong("v_until",
                    apiRow.findLong("valid_until"))
            builder.putLong("prio",
                    apiRow.findLong("priority"))
            builder.putDouble("price",
                    apiRow.findDouble("price"))
            builder.putDouble("ecotax",
                    apiRow.findDouble("ecotax"))
            builder.putDouble("vat",
                    apiRow.findDouble("vat"))
            builder.putString("ecom_c",
                    apiRow.findString("ecomobilier_code"))
            builder.putDouble("ecom",
                    apiRow.findDouble("ecomobilier"))
            builder.putDouble("cost_p",
                    apiRow.findDouble("cost_price"))
            builder.putString("ref",
                    apiRow.findString("reference"))
            builder.putString("ext_ref",
                    apiRow.findString("external_reference"))
            builder.putString("name",
                    apiRow.findString("name"))
            builder.putString("url",
                    apiRow.findString("url"))
            builder.putDouble("promo_p",
                    apiRow.findDouble("promo_price"))
            valueBuilders.add(builder)
            TableRows("options", valueBuilders)
        }
        return content.map(mapper)
    }

    internal companion object {
        const val VERSION = 0
    }
}
