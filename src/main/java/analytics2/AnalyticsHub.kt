package analytics2

import analytics2.AnalyticsDelegate.AnalyticsEvent

/** Manages the analytics responsibilities, aggregating and delegating tasks to various analytics module. */
object AnalyticsHub {
    val idCache = HashMap<Any, Long>()

    /** Forwards events to the registered delegate. */
    val delegate = DelegatingAnalytics()
    fun track(event: AnalyticsEvent) = delegate.track(event)

    /**
     * Each tracker is built on first access. Kotlin's default lazy is synchronized, so concurrent
     * first calls share one instance.
     */
    private val categoryAnalyticsLazy = lazy { CategoryAnalytics() }
    val categoryAnalytics get() = categoryAnalyticsLazy.value

    val partAnalytics by lazy { PartAnalytics() }
    private val generalAnalyticsLazy = lazy { GeneralAnalytics() }
    val generalAnalytics get() = generalAnalyticsLazy.value
    private val configuratorAnalyticsLazy = lazy { ProductEventTracker() }
    val configuratorAnalytics get() = configuratorAnalyticsLazy.value

    /** Pass requests to delegates. */
    class DelegatingAnalytics : AnalyticsDelegate {
        var delegate: AnalyticsDelegate? = null

        override fun track(event: AnalyticsEvent) {
            // With no delegate set, the event is dropped here and its properties are never
            // truncated.
            val delegate = this.delegate ?: return
            // Limit every property value to 100 characters.
            event.properties = LinkedHashMap(event.properties.mapValues { it.value.take(100) })
            // Ask delegate to take care of it.
            delegate.track(event)
        }

        override fun setUserProperty(name: String, value: String) {
            delegate?.setUserProperty(name, value)
        }

        override fun onUserIdChanged(userId: String?) {
            delegate?.onUserIdChanged(userId)
        }
    }
}
