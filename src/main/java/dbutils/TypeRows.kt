package dbutils

import app.data.row.Row
import app.database.DatabaseOperations
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.ValueMap
import data.sync.ValuesBuilder

/** The row of a server type (product or shade type): its id, reference, name and abbreviation. */
fun ValueMap.toMapList(): List<ValuesBuilder> = listOf(
    ValuesBuilder()
        .putLong("_id", getLongOrNull("id"))
        .putString("reference", getString("reference"))
        .putString("name", getString("name"))
        .putString("abbreviation", getNonBlankString("abbreviation")),
)

/** The types of [table] whose _id is in [ids], as id, reference, name, abbreviation. */
fun DatabaseOperations.queryByIds(table: String, ids: Set<Long>): Row {
    val select = QueryBuilder.createQuery(100)
    select.selectColumns(table, false, "_id", "reference", "name", "abbreviation")
    select.from(table)
    select.whereIn(table, "_id", ids)
    return query(select.toString(), DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING)
}
