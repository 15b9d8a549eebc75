package analytics2

import app.data.row.DataLayerRegistry

/**
 * A contract that enables sending analytics events to any implementing agent.
 */
interface AnalyticsDelegate {
    /** A one-off event that occurred. */
    fun track(event: AnalyticsEvent)

    /** Called when the current user id changes. */
    fun onUserIdChanged(userId: String?)

    /** Sets a property on the current user. */
    fun setUserProperty(name: String, value: String)

    /** Object used to store analytics informations. */
    class AnalyticsEvent private constructor(eventType: EventType) {

        /** The intended action that the user is taking. */
        val eventName = eventType.event

        /** Properties sent with this event. */
        var properties: LinkedHashMap<String, String> = LinkedHashMap()

        /** Additional properties for this event. */
        val superProperties = LinkedHashMap<String, String>()

        // Runs before the create block, so the block can overwrite or remove the user id.
        // secondaryUserId wins over userId. With neither, or no user info, no user id key is set.
        init {
            val userInfoLoader = DataLayerRegistry.userInfosData.also { it.ensureLoaded() }
            userInfoLoader.userInfo?.let { userInfo ->
                val userId = userInfo.secondaryUserId ?: userInfo.userId
                if (userId != null) {
                    properties[ActionTextKey.USER_ID.actionTextId] = userId
                }
            }
        }

        companion object {
            /**
             * Creates a new [AnalyticsEvent] and called [block] on it. This builder has a default
             * [AnalyticsEvent.eventName] and [AnalyticsEvent.properties] filled with common data like user id etc.
             *
             * @see [AnalyticsEvent.setCategory]
             * @see [AnalyticsEvent.setAction]
             *
             * @param block A lambda used to configure the created event.
             */
            fun create(block: AnalyticsEvent.() -> Unit): AnalyticsEvent {
                // The constructor is private, so this is the only way to build an event, and it
                // always uses TALREREL_ACTION.
                return AnalyticsEvent(EventType.TALREREL_ACTION).apply(block)
            }

            /** An action event, as [create] makes. */
            fun action(block: AnalyticsEvent.() -> Unit): AnalyticsEvent = create(block)

            /** A timing event: how long something lasted, in its "value" super property. */
            fun timing(block: AnalyticsEvent.() -> Unit): AnalyticsEvent =
                AnalyticsEvent(EventType.TALREREL_TIMING).apply(block)
        }

        /** @see [AnalyticsCategory] */
        fun setCategory(category: String?) {
            // Null removes the key, so a category set earlier is cleared rather than kept.
            when (category) {
                null -> properties.remove("category")
                else -> properties["category"] = category
            }
        }

        /** @see [EventAction] */
        fun setAction(action: String?) {
            // Null removes the key, so an action set earlier is cleared rather than kept.
            when (action) {
                null -> properties.remove("action")
                else -> properties["action"] = action
            }
        }
    }

    /** Overall events. @see [AnalyticsEvent.eventName] */
    enum class EventType(val event: String) {
        /**
         * The string, not the enum name, becomes eventName.
         */
        TALREREL_ACTION("inn_action"),
        TALREREL_TIMING("inn_timing"),
    }

    /** Add a category to event to identify main common key of events. */
    enum class AnalyticsCategory(val analyticsKey: String) {
        /**
         * These strings are written to the "category" property.
         */
        APPLICATION("application"),
        CONFIGURATOR("configurator"),
        PRODUCT("product"),
    }

    /** Action to track. Those actions will be added to the event. */
    enum class EventAction(val analyticsKey: String) {
        /**
         * These strings are written to the "action" property.
         */
        CREATE_PROJECT("createProject"),
        DISPLAY_CATEGORY("displayCategory"),
        PRODUCT_SEARCH("productSearch"),
        RATING_BAD("ratingBad"),
        RATING_GOOD("ratingGood"),
        SEND_CART("sendCart"),
        SEND_CART_TO_WEBVIEW("sendCartToWebview"),
        SEND_WEB_FORM("sendWebForm"),
        SEND_QUOTE("sendQuote"),
        SHARE_SCREENSHOT("shareScreenshot"),
        START("start"),
        STORE_FEEDBACK_DECLINED("storeFeedbackDeclined"),
    }

    /** Analytics keys based by type. */
    enum class ItemAnalyticsKey(val analyticsKey: String) {
        /**
         * Also used as "action" values for configurator events, alongside EventAction keys.
         */
        ACCESSORY("accessory"),
        BOOKMARK_ADDED("bookmark_added"),
        BOOKMARK_REMOVED("bookmark_removed"),
        DATASHEET("datasheet"),
        EXTERNAL_PROJECT("external_project"),
        MODE_360("360"),
        MODE_AR("AR"),
        MODE_FREEZE("freeze"),
        MODE_FREEZE_PRECOMPUTED("freezePrecomputed"),
        SHADE("shade"),
        SHARE_SCREENSHOT("shareScreenshot"),
        THEME("theme"),
    }

    /** Analytics keys based on features. */
    enum class FeatureKey(val analyticsKey: String) {
        /**
         * Used as a user property name, not an event property.
         */
        MARKERLESS_COMPATIBILITY("markerless"),
    }

    /** Support types. */
    enum class SupportLevel(val analyticsKey: String) {
        /**
         * Sent as the value of the markerless user property.
         */
        SUPPORTED("supported"),
        UNSUPPORTED("unsupported"),
        UNKNOWN("unknown"),
    }

    /**
     * Used to specify a formatted field to track.
     * Those action texts are added to the event for any action. Nullable fields must not be saved if null.
     */
    enum class ActionTextKey(val actionTextId: String) {
        /**
         * Used as property keys. USER_ID is filled automatically when an event is constructed.
         */
        CATEGORY_ID("category_id"),
        CATEGORY_REF("category_ref"),
        CATEGORY_NAME("category_name"),
        PRODUCT_ID("product_id"),
        PRODUCT_REF("product_ref"),
        PRODUCT_NAME("product_name"),
        PRODUCT_FAMILY("product_family"),
        PART_ID("part_id"),
        PART_REF("part_ref"),
        PART_NAME("part_name"),
        PART_FAMILY("part_family"),
        USER_ID("user_id"),
    }
}
