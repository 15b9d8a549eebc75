package app.data.row

import java.io.Closeable
import java.io.File
import java.math.BigDecimal

/**
 *  An object used to navigate through database
 *  request results.
 */
abstract class Row : Closeable {
    /**
     * @return Does a current row exist
     */
    abstract fun isRowAvailable(): Boolean

    /**
     * moveToNext calls this only while isRowAvailable() returns true.
     */
    abstract fun advanceRow()

    abstract fun getColumnCount(): Int

    abstract override fun close()

    /**
     * Sized from getColumnCount() on first access, so the column count must be available by then.
     * The same array is kept for every row, and its entries start as null.
     */
    val values by lazy {
        arrayOfNulls<Any>(getColumnCount())
    }

    /** @return The indexed value (if it s a string) */
    fun getString(index: Int): String = values[index] as String? ?: ""

    /**
     * Unlike getString, a null value stays null here instead of becoming "". Every getter casts,
     * so a column holding another type throws ClassCastException.
     */
    fun getStringOrNull(index: Int): String? = values[index] as String?

    /** @return The indexed value (if it s a [BigDecimal]). */
    fun getBigDecimal(index: Int): BigDecimal? = values[index] as BigDecimal?

    /** @return The indexed value (if it s a [BigDecimal]). */
    fun getBigDecimalOrZero(index: Int): BigDecimal = getBigDecimal(index) ?: BigDecimal.ZERO

    /**
     * Returns the value of the requested column as a File.
     */
    fun getFile(index: Int): File? = values[index] as File?

    /**  @return The indexed value (if it s a Double). */
    fun getDouble(index: Int): Double? = values[index] as Double?

    fun getIntegerOrNull(index: Int): Int? = values[index] as Int?

    /** The indexed value (if it s a Integer). */
    fun getInt(index: Int): Int = values[index] as Int? ?: 0

    /** The indexed value (if it s a Long). */
    fun getLong(index: Int): Long = values[index] as Long? ?: 0L

    /** The indexed value (if it s a Long). */
    fun getLongOrNull(index: Int): Long? = values[index] as Long?

    fun getFloat(index: Int): Float = values[index] as Float? ?: 0f

    fun getFloatOrNull(index: Int): Float? = values[index] as Float?

    /** @return The indexed value, or null if it is missing or zero. */
    fun getFloatOrNullSafe(index: Int): Float? = (values[index] as Float?)
        ?.let { value -> if (value == 0f) null else value }

    /**
     * Zero is tested with compareTo, so both 0 and 0.00 map to null; equals would treat those two
     * scales as different values.
     */
    fun getBigDecimalOrNull(index: Int): BigDecimal? = getBigDecimal(
        index
    )?.let { value -> if (value.compareTo(BigDecimal.ZERO) == 0) null else value }

    /**
     * A missing value reads as false here; getBooleanOrTrue reads it as true.
     */
    fun getBoolean(index: Int) = values[index] as Boolean? ?: false

    fun getBooleanOrTrue(index: Int) = values[index] as Boolean? ?: true

    /**
     * Moves to the next row.
     *  @return true if the cursor movement is successful.
     *  False if there is no next row.
     **/
    fun moveToNext() = if (isRowAvailable()) {
        // The result tells whether a row was current before advancing, not whether one exists
        // afterwards.
        advanceRow()
        true
    } else {
        false
    }
}
