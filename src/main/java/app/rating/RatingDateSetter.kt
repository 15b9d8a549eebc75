/*
 * Stores the next rating pop-up date: now, plus the given months then days, formatted as text.
 */
package app.rating

import analytics.PreferencesStore
import util.DateFormatter
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal class RatingDateSetter(
    private val months: Int,
    private val days: Int
) : (PreferencesStore) -> Unit {

    override fun invoke(preferences: PreferencesStore) {
        val calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())
        // Months go first, so from 31 January one month clamps to the end of February before the
        // days are added.
        calendar.add(Calendar.MONTH, months)
        calendar.add(Calendar.DATE, days)
        val formattedDate = DateFormatter.format(calendar.time)
        preferences.putString(PreferencesStore.PreferenceKey.NEXT_RATING_POP_UP_DATE, formattedDate)
    }
}
