/*
 * Builds statements with createIndexSql for furniture_configuration, ascending on furniture_id.
 */
package app.db.schema

import data.sync.QueryBuilder.SortOrder
import app.db.temp.createIndexSql

/**
 * All six properties, orderColumn and furnitureIdColumn included, pass identical arguments; they
 * are evaluated eagerly when the object is first accessed.
 */
object FurnitureConfigurationColumns {
    val furnitureIdKey = createIndexSql("furniture_configuration", SortOrder.ASC, "furniture_id")
    val furnitureIdSort = createIndexSql("furniture_configuration", SortOrder.ASC, "furniture_id")
    val furnitureIdIndex = createIndexSql("furniture_configuration", SortOrder.ASC, "furniture_id")
    val furnitureIdRef = createIndexSql("furniture_configuration", SortOrder.ASC, "furniture_id")
    val orderColumn = createIndexSql("furniture_configuration", SortOrder.ASC, "furniture_id")
    val furnitureIdColumn = createIndexSql("furniture_configuration", SortOrder.ASC, "furniture_id")
}
