package app.dbcache

import data.sync.TableRows

/** Inserts all given rows, failing when a row could not be inserted. */
class InsertedRowsChecker(
    private val rows: List<TableRows>,
    private val cache: CacheDatabase,
    private val api: CacheApi,
) : () -> Unit {
    override fun invoke() {
        for (tableRows in rows) {
            for (values in tableRows.rows) {
                // The database must be open here, or the !! throws NullPointerException.
                val numberInserted = cache.database!!.insert(tableRows.tableName, values)
                // Stops at the first row that inserts nothing. Rows inserted before it are not
                // undone here.
                check(numberInserted > 0) { "No rows inserted ! " + api.cacheName }
            }
        }
    }
}
