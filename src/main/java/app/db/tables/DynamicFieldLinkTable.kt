package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

/**
 * Holds ascending index SQL for dynamic_field_link over fieldable_type then fieldable_id, built by
 * IndexSqlBuilder.
 */
object DynamicFieldLinkTable {
    val INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "dynamic_field_link",
            QueryBuilder.SortOrder.ASC,
            "fieldable_type",
            "fieldable_id",
        )
}
