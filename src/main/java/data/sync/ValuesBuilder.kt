/*
 * Collects values for one row, split into one map per value type and keyed by column name. Each
 * typed put stores into its own map and returns this builder, so calls can be chained. The untyped
 * forms pick the map by runtime type.
 */
package data.sync

class ValuesBuilder {

    val strings = mutableMapOf<String, String?>()

    val booleans = mutableMapOf<String, Boolean?>()

    val doubles = mutableMapOf<String, Double?>()

    val floats = mutableMapOf<String, Float?>()

    val ints = mutableMapOf<String, Int?>()

    val longs = mutableMapOf<String, Long?>()

    fun putBoolean(key: String, value: Boolean?): ValuesBuilder {
        // A repeated key replaces the earlier value in this map only. The same key can also remain
        // in another type's map.
        booleans[key] = value
        return this
    }

    fun putDouble(key: String, value: Double?): ValuesBuilder {
        doubles[key] = value
        return this
    }

    fun putFloat(key: String, value: Float?): ValuesBuilder {
        floats[key] = value
        return this
    }

    fun putInt(key: String, value: Int?): ValuesBuilder {
        ints[key] = value
        return this
    }

    fun putLong(key: String, value: Long?): ValuesBuilder {
        longs[key] = value
        return this
    }

    fun putString(key: String, value: String?): ValuesBuilder {
        strings[key] = value
        return this
    }

    /** Puts [value] in the map of its type; a null or another type goes with the strings. */
    fun put(key: String, value: Any?): ValuesBuilder = when (value) {
        is Boolean -> putBoolean(key, value)
        is Double -> putDouble(key, value)
        is Float -> putFloat(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        else -> putString(key, value?.toString())
    }

    /**
     * Supports builder[key] = value by delegating to put, so a null or an unmatched type becomes a
     * string.
     */
    operator fun set(key: String, value: Any?) {
        put(key, value)
    }
}
