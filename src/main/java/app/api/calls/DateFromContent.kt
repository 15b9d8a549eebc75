/*
 * Builds a Date from the content's "date" value, and throws NullPointerException when
 * getLongOrNull yields null.
 */
package app.api.calls

import com.talrerel.quadenix.core.model.objects.server.Date
import data.sync.ValueMap

internal object DateFromContent : (ValueMap) -> Date {
    override fun invoke(content: ValueMap): Date {
        return Date(content.getLongOrNull("date")!!)
    }
}
