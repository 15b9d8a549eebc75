/*
 * Fills a row's values from the subclass's typed readers, picking a reader for each column from
 * the data-type array passed to the constructor. Each advanceRow overwrites every index from zero
 * up to that array's size, and the same size is reported as the column count.
 */
package data.sync

import app.data.row.Row
import java.io.File
import java.math.BigDecimal

abstract class RowReader(private val dataTypes: Array<DataType>) : Row() {

    protected abstract fun readBoolean(index: Int): Boolean?

    protected abstract fun readBigDecimal(index: Int): BigDecimal?

    protected abstract fun readLong(index: Int): Long?

    protected abstract fun readString(index: Int): String?

    override fun advanceRow() {
        dataTypes.forEachIndexed { index, dataType ->
            when (dataType) {
                // Double, float and int columns are read as BigDecimal and then narrowed, and a
                // null read stays null.
                DataType.DOUBLE -> values[index] = readBigDecimal(index)?.toDouble()
                DataType.FLOAT -> values[index] = readBigDecimal(index)?.toFloat()
                DataType.INT -> values[index] = readBigDecimal(index)?.toInt()
                DataType.LONG -> values[index] = readLong(index)
                DataType.BIG_DECIMAL -> values[index] = readBigDecimal(index)
                DataType.BOOLEAN -> values[index] = readBoolean(index)
                DataType.STRING -> values[index] = readString(index)
                // A file column yields a File only when the path it reads exists on disk.
                // Otherwise the column gets null.
                DataType.FILE -> values[index] = readString(index)?.run(::File)
                    ?.takeIf(File::exists)
                else -> throw IllegalArgumentException("Unsupported data type : $dataType")
            }
        }
    }

    override fun getColumnCount(): Int = dataTypes.size

    enum class DataType {
        BIG_DECIMAL, BOOLEAN, DOUBLE, FILE, FLOAT, INT, LONG, STRING
    }

}
