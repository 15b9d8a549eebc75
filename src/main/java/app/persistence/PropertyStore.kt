package app.persistence

import analytics.PreferencesStore
import app.data.row.Row

/**
 * `type` says how the value is stored, in both reading and writing a property.
 */
interface PropertyStore {
    fun observeProperty(key: String, value: PreferencesStore.ValueType): Row
    fun setProperty(key: String, type: PreferencesStore.ValueType, value: Any?)
}
