/*
 * Declares the raw operations a database backend offers: plain and parameterised queries returning
 * a RowReader, deletes, updates, inserts, raw statements, and transaction control through begin,
 * commit and end.
 */
package app.database

import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValuesBuilder

interface DatabaseOperations {

    fun query(request: String, vararg types: RowReader.DataType): RowReader

    /** Runs [request] with its `?` placeholders bound to [args], in order. */
    fun query(request: String, args: Array<String>, vararg types: RowReader.DataType): RowReader

    fun delete(table: String, conditions: String?): Int

    fun updateAll(rows: List<TableRows>, whereClause: String): Int

    fun insert(table: String, rows: ValuesBuilder): Long

    fun insertAll(rows: List<TableRows>): List<Long>

    fun execute(request: String)

    /**
     * LockingDatabase calls begin on its outermost lock, commit only after the block returns
     * normally, and end in every case.
     */
    fun begin()

    fun commit()

    fun end()
}
