package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

/**
 * Holds ascending index SQL for fur_vid_link over v_id then f_id, built by IndexSqlBuilder.
 */
object FurnitureVariantIdLinkTable {
    val INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "fur_vid_link",
            QueryBuilder.SortOrder.ASC,
            "v_id",
            "f_id",
        )
}
