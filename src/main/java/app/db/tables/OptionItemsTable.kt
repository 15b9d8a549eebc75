package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

/**
 * Holds ascending index SQL for option_items over item_reference, link_type and
 * furniture_reference in that order, built by IndexSqlBuilder.
 */
object OptionItemsTable {
    val INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "option_items",
            QueryBuilder.SortOrder.ASC,
            "item_reference",
            "link_type",
            "furniture_reference",
        )
}
