/*
 * Clears the stored start count by writing null, then schedules the next rating pop-up the
 * configured months ahead.
 */
package app.rating

import analytics.PreferencesStore

class RatingCountReset(
    private val months: Int
) : (PreferencesStore) -> Unit {

    override fun invoke(preferences: PreferencesStore) {
        preferences.putInt(PreferencesStore.PreferenceKey.START_COUNT, null)
        RatingPreferences.scheduleNextPopUp(months = months)
    }
}
