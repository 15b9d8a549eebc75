package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

/**
 * Holds the ascending catalog_id index SQL for catalog_lang_links, built by IndexSqlBuilder when
 * the object first loads.
 */
object CatalogLangLinksTable {
    val CATALOG_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "catalog_lang_links",
            QueryBuilder.SortOrder.ASC,
            "catalog_id",
        )
}
