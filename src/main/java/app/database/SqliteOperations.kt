package app.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValuesBuilder
import java.math.BigDecimal

/** The cache and storage operations on an Android SQLite database. Values are bound, never inlined. */
class SqliteOperations(private val db: SQLiteDatabase) : DatabaseOperations {

    override fun query(request: String, vararg types: RowReader.DataType): RowReader =
        CursorRowReader(db.rawQuery(request, null), arrayOf(*types))

    override fun query(request: String, args: Array<String>, vararg types: RowReader.DataType): RowReader =
        CursorRowReader(db.rawQuery(request, args), arrayOf(*types))

    /** Deletes the rows of [table] that [conditions] matches, every row when it is null. */
    override fun delete(table: String, conditions: String?): Int = db.delete(table, conditions, null)

    /** Writes each row's values into the rows of its table that [whereClause] matches. */
    override fun updateAll(rows: List<TableRows>, whereClause: String): Int {
        var count = 0
        for (tableRows in rows) {
            for (values in tableRows.rows) {
                count += db.update(tableRows.tableName, values.toContentValues(), whereClause, null)
            }
        }
        return count
    }

    /** A row whose key is already there replaces it, so a refresh can write rows again. */
    override fun insert(table: String, rows: ValuesBuilder): Long =
        db.insertWithOnConflict(table, null, rows.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE)

    override fun insertAll(rows: List<TableRows>): List<Long> {
        val ids = ArrayList<Long>()
        for (tableRows in rows) {
            for (values in tableRows.rows) {
                ids.add(insert(tableRows.tableName, values))
            }
        }
        return ids
    }

    override fun execute(request: String) = db.execSQL(request)

    override fun begin() = db.beginTransaction()

    override fun commit() = db.setTransactionSuccessful()

    override fun end() = db.endTransaction()

    private fun ValuesBuilder.toContentValues(): ContentValues {
        val values = ContentValues()
        strings.forEach { (key, value) -> values.put(key, value) }
        booleans.forEach { (key, value) -> values.put(key, value) }
        doubles.forEach { (key, value) -> values.put(key, value) }
        floats.forEach { (key, value) -> values.put(key, value) }
        ints.forEach { (key, value) -> values.put(key, value) }
        longs.forEach { (key, value) -> values.put(key, value) }
        return values
    }

    /** Reads a cursor's columns in the order of the requested types. */
    private class CursorRowReader(private val cursor: Cursor, types: Array<RowReader.DataType>) : RowReader(types) {

        override fun isRowAvailable(): Boolean = cursor.moveToNext()

        override fun readBoolean(index: Int): Boolean? = if (cursor.isNull(index)) null else cursor.getLong(index) != 0L

        override fun readBigDecimal(index: Int): BigDecimal? = when (cursor.getType(index)) {
            Cursor.FIELD_TYPE_NULL -> null
            Cursor.FIELD_TYPE_INTEGER -> BigDecimal.valueOf(cursor.getLong(index))
            Cursor.FIELD_TYPE_FLOAT -> BigDecimal.valueOf(cursor.getDouble(index))
            else -> BigDecimal(cursor.getString(index))
        }

        override fun readLong(index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)

        override fun readString(index: Int): String? = if (cursor.isNull(index)) null else cursor.getString(index)

        override fun close() = cursor.close()
    }
}
