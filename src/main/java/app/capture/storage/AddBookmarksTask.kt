/*
 * Adds a bookmark row for each given furniture id in one insertAll call on the table's database,
 * then throws a RuntimeException listing all the ids if any returned row id is negative; an empty
 * list inserts no rows and passes.
 */
package app.capture.storage

import data.sync.TableRows
import data.sync.ValuesBuilder

class AddBookmarksTask internal constructor(private val furnitureIds: List<Long>, private val table: BookmarksTable) :
    () -> Unit {
    override fun invoke() {
        val tablesRows = ArrayList<TableRows>()
        run {
            val uniqueValues = ArrayList<ValuesBuilder>()
            for (furnitureId: Long in furnitureIds) {
                val dataValues = ValuesBuilder()
                dataValues.putLong("furniture_id", furnitureId)
                uniqueValues.add(dataValues)
            }
            tablesRows.add(TableRows("bookmarks", uniqueValues))
        }
        for (result: Long in table.database().insertAll(tablesRows)) {
            if (result < 0) {
                throw RuntimeException("Cannot add to bookmarks : $furnitureIds")
            }
        }
    }
}
