/*
 * Stores typed preference values in a preferences table keyed by key, with one value column that
 * is read back as INT or STRING depending on the caller's ValueType. A key must be written and
 * read with the same ValueType, because that type decides how the value column is interpreted.
 */
package app.capture.storage

import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.persistence.PropertyStore
import analytics.PreferencesStore.ValueType
import app.db.schema.PreferencesSchema
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.ValuesBuilder

class PreferencesTable(
    storageManager: StorageManager, dataLayerType: DataLayerType?
) : Table(storageManager), PropertyStore {
    /**
     * Queries the value column for the given key; the ValueType picks the single DataType that the
     * row reader uses.
     */
    override fun observeProperty(key: String, type: ValueType): Row {
        val builder = QueryBuilder.createQuery(50)
        builder.selectColumns("preferences", false, "value")
        builder.from("preferences")
        builder.whereString("preferences", "key", key)
        val valueType =
            when (type) {
                ValueType.INT -> DataType.INT
                ValueType.STRING -> DataType.STRING
            }
        return database.query(builder.toString(), valueType)
    }

    /**
     * The value is cast to the Kotlin class of its type, so a mismatched value, such as a String
     * passed with INT, throws ClassCastException, while null passes for either type.
     */
    override fun setProperty(key: String, type: ValueType, value: Any?) {
        val container = ValuesBuilder()
        container.putString("key", key)
        when (type) {
            ValueType.INT -> {
                container.ints["value"] = value as Int?
            }
            ValueType.STRING -> container.putString("value", value as String?)
            else -> throw IllegalArgumentException("Unsupported type: $type")
        }
        database.insert("preferences", container)
    }

    override fun createTable() = database.execute(PreferencesSchema.createPreferencesStatement)
    override fun dropTable() = database.execute("DROP TABLE IF EXISTS preferences")
}
