/*
 * Adds one to the stored start count; the read and the write are separate calls, not one atomic
 * update.
 */
package app.rating

import analytics.PreferencesStore

internal object RatingCountIncrement : (PreferencesStore) -> Unit {

    override fun invoke(preferences: PreferencesStore) {
        val previousCount: Int = preferences.getInt(PreferencesStore.PreferenceKey.START_COUNT)
        val newCount = previousCount + 1
        preferences.putInt(PreferencesStore.PreferenceKey.START_COUNT, newCount)
    }
}
