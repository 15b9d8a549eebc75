package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

/**
 * Holds three single-column ascending index SQL strings for categories, on parent_id, catalog_id
 * and main_category, each built by IndexSqlBuilder when the object is first accessed.
 */
object CategoriesTable {
    val PARENT_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "categories",
            QueryBuilder.SortOrder.ASC,
            "parent_id",
        )
    val CATALOG_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "categories",
            QueryBuilder.SortOrder.ASC,
            "catalog_id",
        )
    val MAIN_CATEGORY_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "categories",
            QueryBuilder.SortOrder.ASC,
            "main_category",
        )
}
