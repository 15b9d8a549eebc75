/*
 * Builds three createIndexSql values for whitepage_capture_mask, ascending on capture_id, all from
 * the same arguments.
 */
package app.db.schema

import data.sync.QueryBuilder.SortOrder
import app.db.temp.createIndexSql

object WhitepageCaptureMaskColumns {
    val captureMaskKey = createIndexSql("whitepage_capture_mask", SortOrder.ASC, "capture_id")
    val captureMaskSort = createIndexSql("whitepage_capture_mask", SortOrder.ASC, "capture_id")
    val captureMaskIndex = createIndexSql("whitepage_capture_mask", SortOrder.ASC, "capture_id")
}
