/*
 * Reports application-level analytics: generic application-category events with an action key and
 * optional label, and the markerless support level as a user property.
 */
package analytics2

import analytics2.AnalyticsDelegate.AnalyticsCategory
import analytics2.AnalyticsDelegate.AnalyticsEvent
import analytics2.AnalyticsDelegate.EventAction
import analytics2.AnalyticsDelegate.FeatureKey
import analytics2.AnalyticsDelegate.SupportLevel

/**
 * Tracks general application analytics.
 */
class GeneralAnalytics {
    fun sendSupportLevel(support: SupportLevel) {
        // Goes to the hub's delegating wrapper, which drops the call when no delegate is
        // registered.
        AnalyticsHub.delegate.setUserProperty(FeatureKey.MARKERLESS_COMPATIBILITY.analyticsKey, support.analyticsKey)
    }

    /** Track a simple/generic event. Used for events not requiring additional parameters. */
    fun sendEvent(eventAction: EventAction, label: String? = null) {
        AnalyticsHub.track(
            AnalyticsEvent.create {
                setCategory(AnalyticsCategory.APPLICATION.analyticsKey)
                setAction(eventAction.analyticsKey)
                // Null and empty labels both leave the "label" property unset.
                if (!label.isNullOrEmpty()) properties["label"] = label
            },
        )
    }
}
