package accessory

import app.data.row.Row
import app.database.DatabaseOperations
import com.talrerel.quadenix.core.model.enums.TargetOverrideType
import data.sync.QueryBuilder
import data.sync.RowReader.DataType

/**
 * The target overrides in [table] of the objects of [modelableType] among [objectIds], in the
 * column order the override loader reads: object id, target id, name, guidance, config target,
 * rotation increment, shown in recap, linked by price categories, position. The type is matched
 * as the caches store it (the TargetOverrideType constant).
 */
fun DatabaseOperations.queryRow(table: String, modelableType: String?, objectIds: Set<Long>): Row? {
    val storedType = modelableType?.let { TargetOverrideType.safeFromValue(it).toString() }
    val query = QueryBuilder.createQuery(300).apply {
        selectColumns(
            table, false, "object_id", "target_id", "name", "guidance", "config_target",
            "rotation_increment", "is_visible_in_recap", "is_linked_using_price_categories", "pos",
        )
        from(table)
        whereString(table, "object_type", storedType)
        whereIn(table, "object_id", objectIds)
    }
    return query(
        query.toString(),
        DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING,
        DataType.FLOAT, DataType.BOOLEAN, DataType.BOOLEAN, DataType.INT,
    )
}
