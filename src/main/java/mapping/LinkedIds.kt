package mapping

import data.sync.ValueMap
import data.sync.ValuesBuilder

/**
 * Copies the row's [idKey] into [values] under [idColumn] and returns the row's [linkColumn], the id
 * of the object the row links to.
 */
fun ValueMap.readLinkedId(idKey: String, values: ValuesBuilder, idColumn: String, linkColumn: String): Long? {
    values.putLong(idColumn, getLongOrNull(idKey))
    return getLongOrNull(linkColumn)
}
