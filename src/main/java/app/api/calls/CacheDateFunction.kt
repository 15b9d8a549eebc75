/*
 * Passes a date, possibly null, through unchanged after handing it to Date.cacheDate.
 */
package app.api.calls

import com.talrerel.quadenix.core.model.objects.server.Date

object CacheDateFunction : Function1<Date?, Date?> {

    override fun invoke(date: Date?): Date? = date.also { Date.cacheDate(it) }
}
