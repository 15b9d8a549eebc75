/*
 * Builds createIndexSql values for local_tag_link: a composite over taggable_type, then
 * taggable_id, and a single one on tag_id.
 */
package app.db.schema

import data.sync.QueryBuilder.SortOrder
import app.db.temp.createIndexSql

/**
 * Each Key and Sort pair passes the same arguments.
 */
object LocalTagLinkColumns {
    val taggableKey = createIndexSql("local_tag_link", SortOrder.ASC, "taggable_type", "taggable_id")
    val tagIdKey = createIndexSql("local_tag_link", SortOrder.ASC, "tag_id")
    val taggableSort = createIndexSql("local_tag_link", SortOrder.ASC, "taggable_type", "taggable_id")
    val tagIdSort = createIndexSql("local_tag_link", SortOrder.ASC, "tag_id")
}
