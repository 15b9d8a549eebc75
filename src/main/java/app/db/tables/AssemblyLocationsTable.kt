/*
 * Holds ascending index SQL from IndexSqlBuilder for assembly_locations. INTERNAL_ID_INDEX_SQL is
 * public, while LOCATION_TYPE_INDEX_SQL is private and so reachable only inside this object.
 */
package app.db.tables

import app.db.temp.IndexSqlBuilder
import data.sync.QueryBuilder

object AssemblyLocationsTable {
    val INTERNAL_ID_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "assembly_locations",
            QueryBuilder.SortOrder.ASC,
            "internal_id",
        )
    private val LOCATION_TYPE_INDEX_SQL =
        IndexSqlBuilder.createIndexSql(
            "assembly_locations",
            QueryBuilder.SortOrder.ASC,
            "location_type",
        )
}
