/*
 * Satisfies AnalyticsDelegate by ignoring every call; its members stay open so subclasses can
 * handle some.
 */
package app2

import analytics2.AnalyticsDelegate

/**
 * An [AnalyticsDelegate] that does nothing.
 */
open class NoOpTrackingListener : AnalyticsDelegate {
    open override fun onUserIdChanged(userId: String?) = Unit

    open override fun track(event: AnalyticsDelegate.AnalyticsEvent) = Unit

    open override fun setUserProperty(
        property: String,
        value: String,
    ) = Unit
}
