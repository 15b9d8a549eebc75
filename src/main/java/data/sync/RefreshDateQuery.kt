/*
 * Maps each emitted last-update date to a batch of one refresh_dates row, which records this
 * table's name and that date's timestamp.
 */
package data.sync

import com.talrerel.quadenix.core.model.objects.server.Date
import org.reactivestreams.Publisher
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer

internal class RefreshDateQuery(private val tableName: String)
    : FlowableTransformer<Date, TableRows> {

    /**
     * Emits one TableRows for each incoming date, in the same order as the dates arrive.
     */
    override fun apply(lastUpdateDate: Flowable<Date>): Publisher<TableRows> =
        lastUpdateDate.map {
            TableRows("refresh_dates", listOf(ValuesBuilder().apply {
                putString("table_name", tableName)
                putLong("timestamp", it.date)
            }))
        }

}
