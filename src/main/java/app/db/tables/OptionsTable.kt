package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

/**
 * Holds ascending index SQL for options over option_item_id, variant_ref and shade_refs in that
 * order.
 */
object OptionsTable {
    val INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "options",
            QueryBuilder.SortOrder.ASC,
            "option_item_id",
            "variant_ref",
            "shade_refs",
        )
}
