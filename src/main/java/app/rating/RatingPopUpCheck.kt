package app.rating

import analytics.PreferencesStore
import app.configurator2.AppController
import util.DateFormatter
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Sets state.element to true only when a prompt is due; it never resets it to false.
 */
class RatingPopUpCheck(private val state: Ref.BooleanRef) : (PreferencesStore) -> Unit {

    override fun invoke(preferences: PreferencesStore) {
        // 1. User must launch application a minimum amount of times
        val launchCount = preferences.getInt(PreferencesStore.PreferenceKey.START_COUNT)
        if (launchCount < 5) return
        // 2. At least 30 seconds passed since the last activity
        val session = AppController.instance().configurator()
        val lastActiveTime = session.lastInteractionTime()
        val now = System.currentTimeMillis()
        // A missing last-active time never passes. For example, 29,999 ms since the last activity
        // still returns early.
        if ((lastActiveTime == null) || ((now - lastActiveTime) < 30_000L)) {
            return
        }
        // 3. Must not be in reminder period
        val nextRemindDateText = preferences.getString(PreferencesStore.PreferenceKey.NEXT_RATING_POP_UP_DATE)
        val nextRemindDate = if (nextRemindDateText != null) {
            try {
                DateFormatter.parse(nextRemindDateText)
            } catch (ignored: Exception) {
                null
            }
        } else {
            null
        }
        // 4. No usable planned date, or planned prompt date in the past -> show prompt
        if ((nextRemindDate == null) || Date().after(nextRemindDate)) {
            state.element = true
            // Showing moves the next date one day ahead, blocking repeats until then.
            RatingPreferences.scheduleNextPopUp(days = 1)
        }
    }
}
