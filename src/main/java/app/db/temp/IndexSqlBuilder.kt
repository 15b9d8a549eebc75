/*
 * Builds a CREATE INDEX IF NOT EXISTS statement. Its name joins the table and column names with
 * underscores and ends in idx, and the one sort order is applied to every column.
 */
package app.db.temp

import data.sync.QueryBuilder.SortOrder

fun createIndexSql(
    tableName: String,
    orderBy: SortOrder,
    vararg columns: String
): String {
    // Any order other than ASC or DESC throws IllegalArgumentException.
    val order = when (orderBy) {
        SortOrder.ASC -> " ASC"
        SortOrder.DESC -> " DESC"
        else -> throw IllegalArgumentException("Unsuported order by : $orderBy")
    }
    // Table T, ASC and columns a, b give CREATE INDEX IF NOT EXISTS T_a_b_idx ON T(a ASC,b ASC).
    // With no columns the result is T_idx ON T().
    val builder = StringBuilder("CREATE INDEX IF NOT EXISTS ").apply {
        append(tableName).append("_")
        for (col in columns) {
            append(col).append("_")
        }
        append("idx ON ", tableName, "(")
        for ((index, col) in columns.withIndex()) {
            if (index != 0) {
                append(",")
            }
            append(col).append(order)
        }
        append(")")
    }
    return builder.toString()
}

/** The same builder under the name the table files call it by. */
object IndexSqlBuilder {
    fun createIndexSql(tableName: String, orderBy: SortOrder, vararg columns: String): String =
        app.db.temp.createIndexSql(tableName, orderBy, *columns)
}
