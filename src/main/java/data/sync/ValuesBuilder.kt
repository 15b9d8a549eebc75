package data.sync

/**
 * Each type has its own map. Putting the same key again replaces its value, and a null is stored
 * rather than removing the key.
 */
class ValuesBuilder {

    val strings = mutableMapOf<String, String?>()

    val booleans = mutableMapOf<String, Boolean?>()

    val doubles = mutableMapOf<String, Double?>()

    val floats = mutableMapOf<String, Float?>()

    val ints = mutableMapOf<String, Int?>()

    val longs = mutableMapOf<String, Long?>()

    fun putBoolean(key: String, value: Boolean?) {
        booleans[key] = value
    }

    fun putDouble(key: String, value: Double?) {
        doubles[key] = value
    }

    fun putFloat(key: String, value: Float?) {
        floats[key] = value
    }

    fun putInt(key: String, value: Int?) {
        ints[key] = value
    }

    fun putLong(key: String, value: Long?) {
        longs[key] = value
    }

    fun putString(key: String, value: String?) {
        strings[key] = value
    }

}
