package mapping

import app.cache.tables.BaseTable.TranslatedItem
import data.sync.ValuesBuilder

/**
 * Copies the translated [key] into [values] under [column] and returns the translated [linkKey],
 * for the caller to store in its own form.
 */
fun TranslatedItem.readLinkedString(key: String, values: ValuesBuilder, column: String, linkKey: String): String? {
    values.putString(column, findString(key))
    return findString(linkKey)
}
