package app.capture.storage

import data.sync.QueryBuilder
import data.sync.RowReader.ColumnType.LONG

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

    fun observeFurnitureIds(): ze.f<Long> {
        return ze.f.f<Long>(
            { emitter ->
                val queryBuilder: QueryBuilder = QueryBuilder.create(100)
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
                // Completion is sent only when the read was not cancelled.
                if (!emitter.isCancelled) {
                    emitter.onCompleted()
                }
            },
            ze.a_2.BUFFER,
        ).t(yf.a_2.a).b()
    }

    operator fun contains(furnitureId: Long): Boolean {
        val queryBuilder: QueryBuilder = QueryBuilder.create(20)
        queryBuilder.selectColumns("bookmarks", false, "furniture_id")
        queryBuilder.from("bookmarks")
        queryBuilder.whereLong("bookmarks", "furniture_id", furnitureId)
        // Returns true when at least one row matches. The cursor is closed on return.
        database().query(queryBuilder.toString()).use { rows -> return rows.moveToNext() }
    }
}
