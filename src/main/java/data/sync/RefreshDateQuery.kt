package data.sync

import com.talrerel.quadenix.core.model.objects.server.Date
import il.a_2
import io.reactivex.rxjava3.core.Flowable
import ze.j_2

internal class RefreshDateQuery(private val tableName: String)
    : j_2<Date, TableRows> {

    override fun a(lastUpdateDate: Flowable<Date>): a_2<TableRows> =
        lastUpdateDate.l {
            // Each result is a single refresh_dates row holding this query's table name and the
            // date's timestamp.
            TableRows("refresh_dates", listOf(ValuesBuilder().apply {
                putString("table_name", tableName)
                putLong("timestamp", it.date)
            }))
        }

}
