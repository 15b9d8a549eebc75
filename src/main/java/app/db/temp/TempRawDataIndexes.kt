/*
 * Holds ascending single-column index statements on TempRawData for raw_long_1 and raw_string_1,
 * built at object initialization.
 */
package app.db.temp

import data.sync.QueryBuilder.SortOrder

object TempRawDataIndexes {

    val rawLongIndex = createIndexSql(
        "TempRawData",
        SortOrder.ASC,
        "raw_long_1"
    )

    val rawStringIndex = createIndexSql(
        "TempRawData",
        SortOrder.ASC,
        "raw_string_1"
    )
}
