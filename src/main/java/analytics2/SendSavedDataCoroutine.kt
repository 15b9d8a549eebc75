/*
 * Resends analytic events kept in the local store. Rows read with a cutoff moved back by 14 on
 * calendar field 5 become AnalyticEvent objects. These are split into batches of 100 and sent
 * concurrently in the caller's scope. A batch's rows are deleted only after sendBatch returns
 * true, so failed batches stay for the next run.
 */
package analytics2

import analytics.AnalyticsRecorder.AnalyticEvent
import app.data.row.DataLayerRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal suspend fun CoroutineScope.sendSavedDataToService() {
    val layerRegistry = DataLayerRegistry.analyticsData
    val calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())
    calendar.add(5, -14)
    // Dividing by 1000 gives seconds, matching the timestamps trackFurniture stores.
    val timeMillis = calendar.getTimeInMillis() / 1000
    val events: ArrayList<AnalyticEvent> = ArrayList<AnalyticEvent>()
    val analyticsCursor = layerRegistry.store.observeElement(timeMillis)
    // use closes the cursor even if reading a row throws.
    analyticsCursor.use {
        while (analyticsCursor.moveToNext()) {
            events.add(
                AnalyticEvent(
                    analyticsCursor.getLong(0),
                    analyticsCursor.getLong(1),
                    analyticsCursor.getString(2),
                    analyticsCursor.getLong(3),
                    analyticsCursor.getLong(4),
                    analyticsCursor.getString(5),
                    analyticsCursor.getString(6)
                )
            )
        }
    }
    if (!events.isEmpty()) {
        // Example: 250 events give batches of 100, 100 and 50, sent with batch numbers 1, 2 and 3
        // as the hash argument.
        val batches: List<List<AnalyticEvent>> = events.chunked(100)
        val destination = ArrayList<Deferred<Unit>>(
            batches.size
        )
        var batchCounter: Int = 0
        for (batch: List<AnalyticEvent> in batches) {
            batchCounter++
            val batchNumber = batchCounter
            destination.add(
                async {
                    if (InternalAnalytics.sendBatch(
                            batch,
                            batchNumber
                        )
                    ) {
                        // Sent events are removed from the local store
                        val ids = mutableListOf<Long>()
                        for (analyticEvent: AnalyticEvent in batch) {
                            ids.add(analyticEvent.dbId)
                        }
                        DataLayerRegistry.analyticsData.store.removeIds(ids)
                    }
                }
            )
        }
        // Suspends until every batch has finished, so the function returns only after all sends
        // and removals are done.
        destination.awaitAll()
    }
}

/** Resends the stored events in the scope it runs in (see [sendSavedDataToService]). */
class SendSavedDataCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = scope.sendSavedDataToService()
}
