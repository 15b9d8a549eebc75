/*
 * Keeps the set of bookmarked furniture ids in a bookmarks table whose only column, furniture_id,
 * is the primary key, so a furniture appears there at most once. Reads either stream every id
 * through observeFurnitureIds or check a single id with contains; writes add or delete ids in
 * batches.
 */
package app.capture.storage

import data.sync.QueryBuilder
import data.sync.RowReader.DataType.LONG
import data.sync.TableRows
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers

class BookmarksTable internal constructor(storage: StorageManager) : Table(storage) {
    override fun createTable() {
        database().execute(
            "CREATE TABLE bookmarks (" +
                "furniture_id INTEGER PRIMARY KEY " +
                ")",
        )
        database()
            .execute("CREATE INDEX bookmarks_furniture_id_idx ON bookmarks(furniture_id ASC)")
    }

    override fun dropTable() {
        database().execute("DROP TABLE IF EXISTS bookmarks")
    }

    fun observeFurnitureIds(): Flowable<Long> {
        // Each subscription runs its own query on the io scheduler. The loop stops once the
        // subscriber cancels, use closes the cursor either way, and completion is signalled only
        // to a subscriber that is still listening.
        return Flowable.create<Long>(
            { emitter ->
                val queryBuilder: QueryBuilder = QueryBuilder.createQuery(100)
                queryBuilder.selectColumns("bookmarks", false, "furniture_id")
                queryBuilder.from("bookmarks")
                database().query(
                    queryBuilder.toString(),
                    LONG,
                ).use { rows ->
                    while (!emitter.isCancelled && rows.moveToNext()) {
                        emitter.onNext(rows.getLong(0))
                    }
                }
                if (!emitter.isCancelled) {
                    emitter.onComplete()
                }
            },
            BackpressureStrategy.BUFFER,
        ).subscribeOn(Schedulers.io()).onBackpressureBuffer()
    }

    /** Bookmarks each furniture; one already bookmarked stays once. */
    fun addFor(furnitureIds: List<Long>) {
        // The builder returned by putLong becomes the row, so the list holds one row per id, in
        // input order.
        val rows = furnitureIds.map { ValuesBuilder().putLong("furniture_id", it) }
        runInTransaction { database().insertAll(listOf(TableRows("bookmarks", rows))) }
    }

    fun removeFor(furnitureIds: List<Long>) {
        database().delete("bookmarks", QueryBuilder.inClause("bookmarks", "furniture_id", furnitureIds))
    }

    operator fun contains(furnitureId: Long): Boolean {
        val queryBuilder: QueryBuilder = QueryBuilder.createQuery(20)
        queryBuilder.selectColumns("bookmarks", false, "furniture_id")
        queryBuilder.from("bookmarks")
        queryBuilder.whereLong("bookmarks", "furniture_id", furnitureId)
        // Returns true as soon as the query yields any row, and use closes the cursor on that
        // return.
        database().query(queryBuilder.toString()).use { rows -> return rows.moveToNext() }
    }
}
