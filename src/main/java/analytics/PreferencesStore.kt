/*
 * Reads and writes typed app preferences in the application's PropertyStore. Each PreferenceKey
 * carries its stored name and a ValueType, and every typed getter and setter checks that type with
 * require first, so a mismatched call throws IllegalArgumentException before the store is touched.
 * Reads go through query, which hands only the first result row to a callback. isArHintNeeded and
 * setFurnitureId wrap the typed accessors for single keys.
 */
package analytics

import app.component.ApplicationComponent
import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.persistence.PropertyStore

class PreferencesStore(instance: DataLayerRegistry) : Command(instance) {

    // region Properties ===============================================================================


    fun getStore() : PropertyStore {
        return ApplicationComponent.getInstance().getPropertyStore()
    }

    //endregion


    // region Methods ==================================================================================


    fun query(key: PreferenceKey, block: (Row) -> Unit) {
        // use closes the cursor even if block throws. block sees only the first row; on an empty
        // result it is never called, and any extra rows are ignored.
        getStore().observeProperty(key.internalKey, key.type).use { cursor ->
            if (cursor.moveToNext()) {
                block(cursor)
            }
        }
    }

    fun getInt(key: PreferenceKey) : Int {
        require(key.type === ValueType.INT) { "Cannot read  ${key.internalKey} as an int, because it's an ${key.type}" }
        var value : Int? = null
        // The lambda writes into the local var, so value stays null when query finds no row.
        query(key, { cursor ->
            value = cursor.getIntegerOrNull(0)
        })
        // A missing row and a null column both read as 0. For example, an unset AR_HINT_DISABLED
        // gives 0, which makes isArHintNeeded true.
        return value ?: 0
    }

    /** Whether the AR screen hints at adding a furniture while none is shown; on until the preference turns it off. */
    val isArHintNeeded: Boolean
        get() = getInt(PreferenceKey.AR_HINT_DISABLED) == 0

    fun getString(key: PreferenceKey) : String? {
        require(key.type === ValueType.STRING) { "Cannot read  ${key.internalKey} as a string, because it's an ${key.type}" }
        var value : String? = null
        query(key, { cursor ->
            value = cursor.getStringOrNull(0)
        })
        // Unlike getInt there is no default, so an unset key returns null.
        return value
    }

    @Suppress("unused", "UNUSED_PARAMETER")
    fun putInt(key: PreferenceKey, value: Int?) {
        require(key.type === ValueType.INT) {
            "Cannot store ${key.internalKey} as an int, because it's an ${key.type}"
        }
        getStore().setProperty(key.internalKey, key.type, value)
    }

    /** Keeps the furniture id of the last configuration (the catalog's opening hint). */
    fun setFurnitureId(furnitureId: Long) {
        // The key is STRING-typed, so the id is stored as decimal text (42 becomes "42"); putInt
        // would fail its require here.
        putString(PreferenceKey.LAST_FURNITURE_ID, furnitureId.toString())
    }

    @Suppress("unused", "UNUSED_PARAMETER")
    fun putString(key: PreferenceKey, value: String?) {
        require(key.type === ValueType.STRING) {
            "Cannot store ${key.internalKey} as a string, because it's an ${key.type}"
        }
        getStore().setProperty(key.internalKey, key.type, value)
    }

    //endregion


    // region Nested ===================================================================================


    enum class PreferenceKey(internal val internalKey: String, internal val type: ValueType) {

        // region Property keys ========================================================================


        AR_HINT_DISABLED              ("ar_hint_disabled", ValueType.INT),
        /** The furniture of the project's last configuration, stored when the catalog opens. */
        LAST_FURNITURE_ID             ("last_furniture_id", ValueType.STRING),
        NEXT_RATING_POP_UP_DATE       ("next_rating_popup_date", ValueType.STRING),
        SELECTED_SECONDARY_USER_ID ("selected_secondary_user_id", ValueType.STRING),
        START_COUNT                         ("start_count", ValueType.INT),
        STORE_FEEDBACK_DECLINE_COUNT   ("store_feedback_decline_count", ValueType.INT)

        //endregion
    }


    enum class ValueType {

        // region Value types ==========================================================================


        INT,
        STRING

        //endregion
    }

    //endregion
}
