/*
 * Routes analytics calls to a FirebaseAnalyticsTracker: the overriding methods pass user
 * properties, user IDs and events to it, and user IDs also go to Crashlytics. The single instance
 * comes from the companion's lazy factory, which builds it from a Context. The companion's helpers
 * reach the delegate through `value!!`, so they throw a NullPointerException if called while that
 * value is null. Collection starts disabled in the delegate and is switched on only by
 * updateAnalyticsState.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.network.ArgumentLazyValue
import app.settings.AppParameters
import analytics2.AnalyticsDelegate.AnalyticsEvent
import app2.NoOpTrackingListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut

/**
 * The constructor is private, so the companion's creator is the only way to build one.
 */
class AnalyticsTracker private constructor(
    context: Context,
) : NoOpTrackingListener() {

    private val analyticsDelegate = FirebaseAnalyticsTracker(context)

    override fun setUserProperty(name: String, value: String) {
        analyticsDelegate.analytics.setUserProperty(name, value)
    }

    override fun onUserIdChanged(userId: String?) {
        analyticsDelegate.analytics.setUserId(userId)
        // Crashlytics is given an empty string in place of a null ID.
        FirebaseCrashlytics.getInstance().setUserId(userId ?: "")
    }

    override fun track(event: AnalyticsEvent) {
        analyticsDelegate.track(event)
    }

    enum class Page(private val analyticsKey: String) {
        CART("cart"),
        CATALOG("catalog"),
        CONFIGURATOR("configurator"),
        FAVORITE("favorite"),
        HOME("home"),
        PROJECTS("projects"),
        QRCODE("qrcode"),
        SETTINGS("settings"),
        SPLASHSCREEN("splashscreen"),
    }

    companion object SingletonFactory :
        ArgumentLazyValue<AnalyticsTracker, Context>(creator = ::AnalyticsTracker) {

        fun trackPage(page: Page) {
        }

        fun logShortcutSelected(shortcut: HomePageShortcut) {
            val analytics = value!!.analyticsDelegate
            analytics.analytics.logEvent(
                FirebaseAnalytics.Event.SELECT_CONTENT,
                Bundle().apply {
                    // The shortcut's title serves as the item ID, under a fixed "shortcut" content
                    // type.
                    putString(FirebaseAnalytics.Param.ITEM_ID, shortcut.title)
                    putString(FirebaseAnalytics.Param.CONTENT_TYPE, "shortcut")
                }
            )
        }

        fun updateAnalyticsState(appContext: Context) {
            val isEnabledFromPrefs =
                AppParameters.getCachedBoolean(
                    appContext,
                    "ANALYTICS_STATE"
                )
            // Both the resource flag and the cached preference must be true; if either is false,
            // collection is turned off.
            val isAnalyticsEnabled = appContext.resources.getBoolean(R.bool.is_analytics_enabled) && isEnabledFromPrefs

            val analytics = value!!.analyticsDelegate
            analytics.analytics.setAnalyticsCollectionEnabled(isAnalyticsEnabled)
        }
    }
}
