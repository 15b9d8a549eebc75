/*
 * Builds statements with createIndexSql for furniture_configuration_accessory, ascending on
 * configuration_id.
 */
package app.db.schema

import data.sync.QueryBuilder.SortOrder
import app.db.temp.createIndexSql

/**
 * All four properties pass identical arguments and differ only by name; each is computed once,
 * when the object initializes.
 */
object FurnitureConfigurationAccessoryColumns {
    val configurationIdKey = createIndexSql("furniture_configuration_accessory", SortOrder.ASC, "configuration_id")
    val configurationIdSort = createIndexSql("furniture_configuration_accessory", SortOrder.ASC, "configuration_id")
    val configurationIdIndex = createIndexSql("furniture_configuration_accessory", SortOrder.ASC, "configuration_id")
    val configurationIdRef = createIndexSql("furniture_configuration_accessory", SortOrder.ASC, "configuration_id")
}
