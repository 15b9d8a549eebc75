/*
 * Builds five createIndexSql values for user_capture, ascending on project_id.
 */
package app.db.schema

import data.sync.QueryBuilder.SortOrder
import app.db.temp.createIndexSql

/**
 * Every property passes the same arguments; all are computed eagerly when the object initializes.
 */
object UserCaptureColumns {
    val userCaptureKey = createIndexSql("user_capture", SortOrder.ASC, "project_id")
    val userCaptureSortKey = createIndexSql("user_capture", SortOrder.ASC, "project_id")
    val userCaptureIndex = createIndexSql("user_capture", SortOrder.ASC, "project_id")
    val userCaptureSort = createIndexSql("user_capture", SortOrder.ASC, "project_id")
    val userCaptureColumn = createIndexSql("user_capture", SortOrder.ASC, "project_id")
}
