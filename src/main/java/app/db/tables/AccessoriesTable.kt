/*
 * Holds index creation SQL built by IndexSqlBuilder under the accessories and
 * accessories_cc_search names, ascending over the listed columns in the order given.
 */
package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

object AccessoriesTable {
    val CATALOG_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "accessories",
            QueryBuilder.SortOrder.ASC,
            "catalog_id",
        )
    val CONFIG_CHOICE_SEARCH_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "accessories_cc_search",
            QueryBuilder.SortOrder.ASC,
            "config_choice",
            "_id",
        )
}
