/*
 * Keeps the single cache_state row, with _id 1, in step with an optional in-memory CurrentDBState.
 * reset clears both. updateState writes only the flags and sizes passed as non-null, updating the
 * row when it exists and inserting it otherwise.
 */
package app.dbcache

import app.database.DatabaseOperations
import com.talrerel.quadenix.core.model.objects.server.CurrentDBState
import data.sync.QueryBuilder
import data.sync.TableRows
import data.sync.ValuesBuilder

/**
 * Resposible for writing [CurrentDBState] to the database.
 */
object CacheStateWriter {
    /**
     * Only updated by updateState while non-null. Nothing here creates it, and reset sets it back
     * to null.
     */
    var currentState: CurrentDBState? = null

    /**
     * Reset [CurrentDBState].
     */
    fun reset(database: DatabaseOperations, fullReset: Boolean = false) {
        currentState = null
        // A full reset drops the table; other resets only delete its rows.
        if (fullReset) {
            database.execute("DROP TABLE IF EXISTS cache_state")
        } else {
            database.delete("cache_state", null)
        }
    }

    fun updateState(
        database: DatabaseOperations,
        isApiDownloadFinished: Boolean? = null,
        isPostProcessFinished: Boolean? = null,
        lastJsonSize: Long? = null,
        lastEstimatedDocumentSize: Long? = null,
    ) {
        val idClause = QueryBuilder.equalsLongClause(
            "cache_state",
            "_id",
            1L
        )

        database.query(
            QueryBuilder.createQuery(50)
                .selectColumns("cache_state", true, "_id")
                .from("cache_state")
                .whereLong("cache_state", "_id", 1L)
                .toString()
        ).use { cursor ->
            val values = ValuesBuilder()

            // Null arguments are left untouched. For example, updateState(db, lastJsonSize = 500)
            // writes only last_json_size and sets currentState.lastJsonSize to 500 when
            // currentState is set.
            if (isApiDownloadFinished != null) {
                currentState?.apply { this.isApiDownloadFinished = isApiDownloadFinished }
                values.putBoolean("is_api_download_finished", isApiDownloadFinished)
            }
            if (isPostProcessFinished != null) {
                currentState?.apply { this.isPostProcessFinished = isPostProcessFinished }
                values.putBoolean("is_post_process_finished", isPostProcessFinished)
            }
            if (lastJsonSize != null) {
                currentState?.apply { this.lastJsonSize = lastJsonSize }
                values.putLong("last_json_size", lastJsonSize)
            }
            if (lastEstimatedDocumentSize != null) {
                currentState?.apply { this.lastEstimatedDocumentSize = lastEstimatedDocumentSize }
                values.putLong("last_estimated_document_size", lastEstimatedDocumentSize)
            }

            // The cursor from the _id 1 query decides between updating that row and inserting a
            // new one.
            if (cursor.moveToNext()) {
                database.updateAll(
                    listOf(TableRows("cache_state", listOf(values))),
                    idClause
                )
            } else {
                database.insert("cache_state", values)
            }
        }
    }
}
