package data.sync

import java.io.Serializable
import java.math.BigDecimal

class ValueMap(
    val values: Map<String, Any?>,
    receivedNonZeroChanges: Boolean
) : Serializable {

    /**
     * Reads the value at [id] as a [BigDecimal], parsing character sequences as numbers.
     *
     * @return [BigDecimal] value data corresponding to [id] if found and parsable, `null`
     * otherwise.
     */
    fun getDecimal(id: String): BigDecimal? =
        when (val o = values[id]) {
            // Text is parsed through Double, so "0.1" becomes the binary value
            // 0.1000000000000000055... and unparsable text gives null. Any other non-BigDecimal
            // value throws ClassCastException.
            null -> null
            //  Check if can parse from string representation.
            is CharSequence -> o.toString().toDoubleOrNull()?.let { BigDecimal(it.toDouble()) }
            else -> o as BigDecimal?
        }

    /**
     * Return a boolean value, or fallback on `fallback` parameter if not found/convertible.
     *
     * @param id       Key of the value.
     * @param fallback Value to fallback on when booleanValue null cannot be inferred from existing
     * data.
     */
    fun getBooleanOrDefault(
        id: String, fallback: Boolean
    ): Boolean = getDecimal(id)?.let { it.toInt() != 0 } ?: fallback

    /**
     * @return [String] corresponding to [id] if exists else `null`.
     */
    fun getString(id: String): String? {
        return when (val o = values[id]) {
            // Strings and null pass through unchanged; other values use toString, so BigDecimal 1
            // gives "1".
            null, is String -> o as String?
            else -> o.toString()
        }
    }

    /**
     *  @return [getString] result, as long as not empty or blank. Null otherwise.
     */
    fun getNonBlankString(id: String) = getString(id)?.takeUnless(String::isBlank)

    /**
     * Returns the string value for [id], or [default] if it is missing or blank.
     */
    fun getStringOrDefault(id: String, default: String?): String? =
        getString(id)?.takeUnless(String::isBlank) ?: default

    /**
     * Converts numbers and booleans (as 0 or 1) to [BigDecimal], recursively inside lists and maps.
     * Maps are changed in place.
     */
    private fun convertValue(value: Any?): Any? {
        return when (value) {
            null, is CharSequence -> value
            is Double -> BigDecimal(value)
            is Number -> BigDecimal(value.toString())
            is Boolean -> BigDecimal(if (value) 1 else 0)
            is List<*> -> value.map(::convertValue)
            is Map<*, *> -> {
                val outputMap = value as MutableMap<Any?, Any?>
                // Only values are replaced and keys stay the same, so iterating while writing is
                // allowed.
                for (entry in outputMap.entries) entry.setValue(convertValue(entry.value))
                outputMap
            }
            else -> throw IllegalArgumentException("Unknown toConvert type : ${value.javaClass.simpleName}")
        }
    }

    //<editor-fold desc="java.util.Map-like accessors">
    fun getBoolean(id: String) = getBooleanOrDefault(id, false)

    fun getDoubleOrNull(id: String): Double? = getDecimal(id)?.toDouble()

    /**
     * Unlike getDoubleOrNull, a missing or unparsable value gives 0.0 here.
     */
    fun getDouble(id: String) = getDecimal(id)?.toDouble() ?: 0.0

    fun getRotationIncrement(): Float? = getDecimal("rotation_increment")?.toFloat()

    fun getIntOrNull(id: String): Int? = getDecimal(id)?.toInt()

    /**
     * toInt drops the fraction, so 2.9 gives 2.
     */
    fun getInt(id: String) = getDecimal(id)?.toInt() ?: 0

    fun getLongOrNull(id: String): Long? = getDecimal(id)?.toLong()

    fun getLong(id: String) = getDecimal(id)?.toLong() ?: 0L

    /**
     * When the key is missing, a new empty map is returned. Element types are not checked.
     */
    fun <T> getMap(id: String): Map<String, T> = values[id] as Map<String, T>? ?: LinkedHashMap()

    fun <T> getMapList(id: String): List<Map<String, T>> = values[id] as List<Map<String, T>>? ?: emptyList()

    fun getStringList(id: String) = values[id] as List<String>? ?: emptyList()

    /**
     * @return String at [id] if exists and is not blank, empty otherwise.
     */
    fun getStringOrEmpty(id: String): String = getStringOrDefault(id, "")!!

    /**
     * This is true even when the key maps to null, which the getters treat as missing.
     */
    fun containsKey(key: String) = values.containsKey(key)
    //</editor-fold>

    //<editor-fold desc="Constructors">
    /**
     * When [receivedNonZeroChanges] is set, numbers and booleans in [values] are converted to [BigDecimal],
     * recursively inside lists and maps; the map itself is changed in place.
     */
    init {
        // Without the flag, values stay as received and getDecimal casts them directly.
        if (receivedNonZeroChanges) {
            convertValue(values)
        }
    }
    //</editor-fold>

}
