/*
 * Builds two identical createIndexSql values for local_tag over category, then name, ascending.
 */
package app.db.schema

import data.sync.QueryBuilder.SortOrder
import app.db.temp.createIndexSql

object LocalTagColumns {
    val localTagCategoryName = createIndexSql("local_tag", SortOrder.ASC, "category", "name")
    val localTagCategoryNameSort = createIndexSql("local_tag", SortOrder.ASC, "category", "name")
}
