package app.database

import data.sync.QueryBuilder

/** Deletes the rows of [table] whose _id one of [selections] selects. */
fun DatabaseOperations.deleteRows(table: String, vararg selections: QueryBuilder) {
    if (selections.isEmpty()) {
        return
    }
    val sql = StringBuilder("DELETE FROM ").append(table).append(" WHERE _id IN (")
    selections.forEachIndexed { index, selection ->
        if (index > 0) {
            sql.append(" UNION ")
        }
        sql.append(selection.toString())
    }
    execute(sql.append(")").toString())
}

/** Drops [table] when [drop] is true, otherwise deletes all of its rows. */
fun DatabaseOperations.dropOrClear(table: String, drop: Boolean) {
    if (drop) {
        execute("DROP TABLE IF EXISTS $table")
    } else {
        delete(table, null)
    }
}
