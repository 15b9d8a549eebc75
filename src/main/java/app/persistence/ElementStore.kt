/*
 * Declares element lookup as a Row, filter recording from analytics events, and bulk removal by
 * id.
 */
package app.persistence

import analytics.AnalyticsRecorder
import app.data.row.Row

interface ElementStore {
    fun observeElement(elementId: Long): Row
    fun addFilter(filter: AnalyticsRecorder.AnalyticEvent)
    fun removeIds(elementIds: List<Long>)
}
