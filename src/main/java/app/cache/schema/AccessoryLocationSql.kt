package app.cache.schema

import app.db.temp.createIndexSql
import data.sync.QueryBuilder

/**
 * The accessory_location table (location overrides): one row per override of an object's target, its columns in the order the
 * override loader reads them after the object and target ids.
 */
object AccessoryLocationSql {
    const val tableSql = "CREATE TABLE accessory_location (_id INTEGER PRIMARY KEY,object_id INTEGER,object_type TEXT,target_id INTEGER," +
        "name TEXT,guidance TEXT,config_target TEXT,rotation_increment REAL,is_visible_in_recap BOOLEAN," +
        "is_linked_using_price_categories BOOLEAN,pos INTEGER )"

    /** Lookups go by the object's type, then its id. */
    val indexSql = createIndexSql("accessory_location", QueryBuilder.SortOrder.ASC, "object_type", "object_id")
}
