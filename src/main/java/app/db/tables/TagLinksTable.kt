package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

/**
 * Holds two ascending index SQL strings for tag_links from IndexSqlBuilder, one over taggable_type
 * then taggable_id and one over tag_id alone.
 */
object TagLinksTable {
    val TAGGABLE_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "tag_links",
            QueryBuilder.SortOrder.ASC,
            "taggable_type",
            "taggable_id",
        )
    val TAG_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "tag_links",
            QueryBuilder.SortOrder.ASC,
            "tag_id",
        )
}
