package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

/**
 * Holds ascending index SQL for themes_cc_s over cc then _id, built by IndexSqlBuilder.
 */
object ThemesCcSearchTable {
    val INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "themes_cc_s",
            QueryBuilder.SortOrder.ASC,
            "cc",
            "_id",
        )
}
