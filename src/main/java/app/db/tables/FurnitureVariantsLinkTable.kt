package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

/**
 * Holds ascending index SQL for furniture_variants_link over variant_id then furniture_id, built
 * by IndexSqlBuilder.
 */
object FurnitureVariantsLinkTable {
    val INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "furniture_variants_link",
            QueryBuilder.SortOrder.ASC,
            "variant_id",
            "furniture_id",
        )
}
