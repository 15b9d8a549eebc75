/*
 * Caches company settings and finds the company that owns a given catalog, category or furniture.
 * execute() turns each incoming record into a one-row TableRows for companies through
 * CompanyRowMapper, filling defaults for missing fields. buildForeignKeyQuery() builds one SELECT
 * over companies and adds inner joins through catalogs, and through categories or furnitures,
 * depending on which table the foreign key names. findCompanyByCatalog() runs the catalogs case
 * and reads its first row, so these lookups need the catalogs table, plus categories or furnitures
 * for those cases, next to companies.
 */
package app.cache.tables

import app.data.row.Row
import app.dbcache.CacheDatabase
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Company
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

/**
 * Passes null as the data layer type to AbstractCacheTable, unlike the collection and theme
 * tables.
 */
class CompanyTable(cacheManager: CacheDatabase) :
    AbstractCacheTable(cacheManager, null) {
    override val cacheName: String = "companies"
    override val linkedTables: List<Pair2<String, String>> = listOf()

    /**
     * Three columns; display_price is written by CompanyRowMapper but is not read by the lookups
     * below.
     */
    override fun create() {
        database.execute(
            "CREATE TABLE companies (_id INTEGER PRIMARY KEY,visualization_mode VARCHAR,display_price BOOLEAN )"
        )
    }

    /**
     * Reads only the first matching row, taking _id as an int and visualization_mode as a string,
     * and returns null when the join finds nothing; use closes the row reader on both paths.
     */
    fun findCompanyByCatalog(catalog: Catalog): Company? {
        (buildForeignKeyQuery(Pair2("catalogs", catalog.id)) as Row).use {
            return if (it.moveToNext()) {
                Company(it.getInt(0), it.getString(1))
            } else {
                null
            }
        }
    }

    /**
     * The select part is shared and the when adds the join chain. For example, Pair2("categories",
     * 7) joins catalogs on company_id and categories on catalog_id, keeping companies whose
     * catalog holds category 7. Any other table name throws IllegalArgumentException before a
     * query runs.
     */
    fun buildForeignKeyQuery(foreignKey: Pair2<String, Long>): RowReader {
        val constraintTable = foreignKey.first

        val builder = QueryBuilder.SqlHelper
        val query = builder.createQuery(400)
        query.selectColumns("companies", true, "_id", "visualization_mode")
        query.from("companies")

        return when (constraintTable) {
            "catalogs" -> {
                val joinCondition = QueryBuilder.JoinCondition(
                    "catalogs", "company_id", "companies", "_id"
                )
                joinCondition.addEqualsLong("catalogs", "_id", foreignKey.second)
                query.innerJoin(joinCondition)

                database.query(query.toString(), RowReader.DataType.INT, RowReader.DataType.STRING)
            }
            "categories" -> {
                val catalogsJoin = QueryBuilder.JoinCondition(
                    "catalogs", "company_id", "companies", "_id"
                )
                query.innerJoin(catalogsJoin)

                val categoriesJoin = QueryBuilder.JoinCondition(
                    "categories", "catalog_id", "catalogs", "_id"
                )
                categoriesJoin.addEqualsLong("categories", "_id", foreignKey.second)
                query.innerJoin(categoriesJoin)

                database.query(query.toString(), RowReader.DataType.INT, RowReader.DataType.STRING)
            }
            "furnitures" -> {
                val catalogsJoin = QueryBuilder.JoinCondition(
                    "catalogs", "company_id", "companies", "_id"
                )
                query.innerJoin(catalogsJoin)

                val furnituresJoin = QueryBuilder.JoinCondition(
                    "furnitures", "catalog_id", "catalogs", "_id"
                )
                furnituresJoin.addEqualsLong("furnitures", "_id", foreignKey.second)
                query.innerJoin(furnituresJoin)

                database.query(query.toString(), RowReader.DataType.INT, RowReader.DataType.STRING)
            }
            else -> throw IllegalArgumentException(
                "Unknow company foreign key type !"
            )
        }
    }

    companion object {
        const val version = 0
    }

    override fun execute(
        call: ApiCall,
        content: Flowable<ValueMap>
    ): Flowable<TableRows> {
        return content.map(CompanyRowMapper)
    }

    private object CompanyRowMapper : Function1<ValueMap, TableRows> {
        override fun invoke(row: ValueMap): TableRows {
            val valuesBuilder = ValuesBuilder()
            val content = ArrayList<ValuesBuilder>()
            // A missing visualization_mode falls back to the VIEWER server value. The value then
            // goes through Mode3d.safeFromValue and back through serverValue(), so what is stored
            // is the server value of the Mode3d it returns. A missing display_price is stored as
            // false.
            valuesBuilder.putLong("_id", row.getLongOrNull("id"))
                .putString(
                    "visualization_mode",
                    Mode3d.safeFromValue(
                        row.getStringOrDefault(
                            "visualization_mode",
                            Mode3d.VIEWER.serverValue()
                        )
                    ).serverValue()
                )
                .putBoolean("display_price", row.getBooleanOrDefault("display_price", false))
            content += valuesBuilder
            return TableRows("companies", content)
        }
    }

    /**
     * Same drop-or-empty choice as the other tables: drop removes companies, otherwise its rows
     * are deleted and the table is kept.
     */
    override fun resetTable(drop: Boolean) {
        database.run {
            if (drop) execute("DROP TABLE IF EXISTS companies") else delete("companies", null)
        }
    }
}
