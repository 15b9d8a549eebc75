package tools

import app.database.DatabaseOperations
import app.database.deleteRows
import data.sync.QueryBuilder

/** Row removal for the cache tables. */
object DateFormatter {

    /** Deletes the rows of table whose _id one of selections selects. */
    @JvmStatic
    fun delete(database: DatabaseOperations, table: String, vararg selections: QueryBuilder) =
        database.deleteRows(table, *selections)
}
