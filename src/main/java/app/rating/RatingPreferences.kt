/*
 * Routes every rating preference edit to the shared preferences store; scheduleNextPopUp wraps a
 * RatingDateSetter, so calling it with defaults stores the current date.
 */
package app.rating

import analytics.PreferencesStore
import app.configurator2.AppController
import app.data.row.DataLayerRegistry

internal object RatingPreferences {

    private val preferences by lazy(PreferencesProvider)

    fun scheduleNextPopUp(days: Int = 0, months: Int = 0) =
            edit(RatingDateSetter(months, days))

    fun edit(block: (PreferencesStore) -> Unit) {
        block(DataLayerRegistry.preferencesData)
    }

    private object PreferencesProvider : () -> PreferencesStore {

        override fun invoke() = DataLayerRegistry.preferencesData
    }
}
