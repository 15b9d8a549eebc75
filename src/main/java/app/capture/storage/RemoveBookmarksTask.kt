/*
 * Deletes the bookmark of each given furniture id with one delete per id and throws a
 * RuntimeException listing all the ids on a negative result; a count of zero, for an id that is
 * not bookmarked, passes.
 */
package app.capture.storage

import data.sync.QueryBuilder

class RemoveBookmarksTask internal constructor(private val furnitureIds: List<Long>, private val table: BookmarksTable) :
    () -> Unit {
    override fun invoke() {
        for (furnitureId: Long in furnitureIds) {
            val result: Int =
                table.database().delete(
                    "bookmarks",
                    QueryBuilder.equalsLongClause("bookmarks", "furniture_id", furnitureId),
                )
            if (result < 0) {
                throw RuntimeException("Cannot remove from bookmarks : $furnitureIds")
            }
        }
    }
}
