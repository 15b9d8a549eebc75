/*
 * Row backed by an in-memory list of column maps that subclasses fill once in init. isRowAvailable
 * advances the cursor, and advanceRow copies the current map into values through writeRow. An
 * empty list reports zero columns, and close leaves the reader with no rows.
 */
package app.json

import app.data.row.Row

abstract class JsonRowReader : Row() {

    private val rows = mutableListOf<Map<Int, Any?>>()
    private var cursor = -1

    init {
        fillRows(rows)
    }

    override fun getColumnCount(): Int {
        return rows.firstOrNull()?.size ?: 0
    }

    override fun isRowAvailable(): Boolean {
        // The cursor moves on every call, so advanceRow must follow a true isRowAvailable.
        cursor++
        return cursor < rows.size
    }

    override fun advanceRow() {
        writeRow(this, rows[cursor])
    }

    override fun close() {
        rows.clear()
        cursor = -1
    }

    abstract fun fillRows(rows: MutableList<Map<Int, Any?>>)

    fun putString(i: Int, o: Any?) {
        values[i] = o as String?
    }

    abstract fun writeRow(output: JsonRowReader, input: Map<Int, Any?>)

    fun putLong(i: Int, o: Any?) {
        values[i] = o as Long?
    }

    fun putFloat(i: Int, o: Any?) {
        values[i] = o as Float?
    }

}
