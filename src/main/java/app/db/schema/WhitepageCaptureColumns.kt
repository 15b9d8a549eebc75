/*
 * Builds six createIndexSql values for whitepage_capture, ascending on project_id.
 */
package app.db.schema

import data.sync.QueryBuilder.SortOrder
import app.db.temp.createIndexSql

/**
 * All six pass identical arguments, so any of them yields the same result; they are evaluated
 * once, at object initialization, not on each access.
 */
object WhitepageCaptureColumns {
    val whitepageCaptureKey = createIndexSql("whitepage_capture", SortOrder.ASC, "project_id")
    val whitepageCaptureSortKey = createIndexSql("whitepage_capture", SortOrder.ASC, "project_id")
    val whitepageCaptureIndex = createIndexSql("whitepage_capture", SortOrder.ASC, "project_id")
    val whitepageCaptureSort = createIndexSql("whitepage_capture", SortOrder.ASC, "project_id")
    val whitepageCaptureColumn = createIndexSql("whitepage_capture", SortOrder.ASC, "project_id")
    val whitepageCaptureRef = createIndexSql("whitepage_capture", SortOrder.ASC, "project_id")
}
