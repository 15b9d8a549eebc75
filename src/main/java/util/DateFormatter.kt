package util

import app.database.DatabaseOperations
import app.database.dropOrClear
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes and reads the dates the app stores and shows, as "yyyy-MM-dd HH:mm:ss" in the device's
 * time zone.
 */
object DateFormatter {

    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    // SimpleDateFormat is not thread-safe: one per thread.
    private val formats = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue() = SimpleDateFormat(PATTERN, Locale.US)
    }

    @JvmStatic
    fun format(date: Date): String = formats.get()!!.format(date)

    @JvmStatic
    fun formatDate(date: Date): String = format(date)

    @JvmStatic
    @Throws(ParseException::class)
    fun parse(text: String): Date = formats.get()!!.parse(text)!!

    /** Null for null or unreadable text. */
    @JvmStatic
    fun parseDate(text: String?): Date? =
        if (text == null) null else try {
            parse(text)
        } catch (e: ParseException) {
            null
        }

    /** Drops table when drop is true, otherwise empties it. */
    @JvmStatic
    fun dropTable(database: DatabaseOperations, table: String, drop: Boolean) =
        database.dropOrClear(table, drop)

    @JvmStatic
    fun dropTableIfExists(database: DatabaseOperations, table: String, drop: Boolean) =
        database.dropOrClear(table, drop)
}
