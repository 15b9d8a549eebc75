/*
 * Wraps the FirebaseAnalytics instance for the given context and passes user properties, user IDs
 * and events straight to it.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import analytics2.AnalyticsDelegate
import analytics2.AnalyticsDelegate.AnalyticsEvent
import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseAnalyticsTracker(appContext: Context) : AnalyticsDelegate {
    /**
     * Collection is off from creation until something enables it on this instance.
     */
    val analytics = FirebaseAnalytics.getInstance(appContext).apply {
        setAnalyticsCollectionEnabled(false)
    }

    override fun setUserProperty(name: String, value: String) {
        analytics.setUserProperty(name, value)
    }

    override fun track(event: AnalyticsEvent) {
        analytics.logEvent(
            event.eventName,
            Bundle().apply {
                event.properties.forEach { putString(it.key, it.value) }
                // Property values are stored as strings, and super-property values as longs after
                // toLong.
                event.superProperties.forEach { putLong(it.key, it.value.toLong()) }
            }
        )
    }

    override fun onUserIdChanged(userId: String?) {
        analytics.setUserId(userId)
    }
}
