/*
 * Builds createIndexSql statements for furniture_configuration_shade, ascending on
 * configuration_id.
 */
package app.db.schema

import data.sync.QueryBuilder.SortOrder
import app.db.temp.createIndexSql

/**
 * The three properties share identical arguments and differ only by name.
 */
object FurnitureConfigurationShadeColumns {
    val shadeConfigurationId = createIndexSql("furniture_configuration_shade", SortOrder.ASC, "configuration_id")
    val shadeConfigurationIdSort = createIndexSql("furniture_configuration_shade", SortOrder.ASC, "configuration_id")
    val shadeConfigurationIdIndex = createIndexSql("furniture_configuration_shade", SortOrder.ASC, "configuration_id")
}
