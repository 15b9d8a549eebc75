package app.db.schema

import query.Query.SortOrder
import sql.createIndexSql

object LocalTagColumns {
    /**
     * Columns go category then name, and both properties pass identical arguments.
     */
    val localTagCategoryName = createIndexSql("local_tag", SortOrder.ASC, "category", "name")
    val localTagCategoryNameSort = createIndexSql("local_tag", SortOrder.ASC, "category", "name")
}
