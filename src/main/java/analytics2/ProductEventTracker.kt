/*
 * Times how long each product is shown in a 3D mode and reports it as analytics. A start call
 * (trackFurniture or trackAllConfigurations) stores the current time in AnalyticsHub.idCache under
 * a key built from the mode's action and the furniture. An end call (trackFurnitureAction, reached
 * directly or through trackRemovedConfigurations and trackProject) takes that entry out. If more
 * than three seconds passed, it sends a timing event and an action event through AnalyticsHub.
 * Start calls for 360 and AR views also send one event to the internal service, storing it for
 * retry when that send fails. An end call with no matching start reports nothing.
 */
package analytics2

import analytics.AnalyticsRecorder.AnalyticEvent
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.server.Furniture
import util.AppUtils.combineHash

class ProductEventTracker {
    /**
     * Ends tracking for every configuration of the project: passing null as the current project
     * makes each one count as removed, and a null project reports nothing.
     */
    fun trackProject(mode: Mode3d, project: Project?) {
        val configurations: Collection<Configuration>?
        configurations = project?.allConfigurations()
        trackRemovedConfigurations(mode, configurations.orEmpty(), null)
    }

    /**
     * Adds id, reference and name to the event properties, and the family only when the furniture
     * has one.
     */
    fun addProductInfo(analyticsEvent: AnalyticsDelegate.AnalyticsEvent, furniture: Furniture) {
        analyticsEvent.properties.put(AnalyticsDelegate.ActionTextKey.PRODUCT_ID.actionTextId, furniture.id().toString())
        analyticsEvent.properties.put(AnalyticsDelegate.ActionTextKey.PRODUCT_REF.actionTextId, furniture.reference())
        analyticsEvent.properties.put(AnalyticsDelegate.ActionTextKey.PRODUCT_NAME.actionTextId, furniture.name())
        val family = furniture.family()
        if (family != null) {
            analyticsEvent.properties.put(AnalyticsDelegate.ActionTextKey.PRODUCT_FAMILY.actionTextId, family)
        }
    }

    /**
     * Ends tracking for the furniture of the given configurations, except furniture that the
     * current project still holds.
     */
    fun trackRemovedConfigurations(
        mode: Mode3d,
        configurationsToRemove: Collection<Configuration>,
        currentProject: Project?
    ) {
        val configurations = currentProject?.allConfigurations().orEmpty()
        if (!configurationsToRemove.isEmpty()) {
            val action = toEventAction(mode)
            if (action != null) {
                // With no current configurations every removed item is ended in turn. Duplicate
                // furniture is harmless because the first call takes the start time out of the
                // cache and later calls find none.
                if (configurations.isEmpty()) {
                    val removedIterator = configurationsToRemove.iterator()
                    while (removedIterator.hasNext()) {
                        trackFurnitureAction(action, removedIterator.next().furniture())
                    }
                } else {
                    val removedFurnitures: ArrayList<Furniture?> =
                        ArrayList(configurationsToRemove.size)
                    val removedIterator = configurationsToRemove.iterator()
                    while (removedIterator.hasNext()) {
                        removedFurnitures.add(removedIterator.next().furniture())
                    }
                    // Only furniture that no longer appears in the project is reported
                    val remainingFurnitures = removedFurnitures.toHashSet()
                    val projectIterator = configurations.iterator()
                    while (projectIterator.hasNext()) {
                        remainingFurnitures.remove(projectIterator.next().furniture())
                    }
                    val furnitureIterator = remainingFurnitures.iterator()
                    while (furnitureIterator.hasNext()) {
                        trackFurnitureAction(action, furnitureIterator.next())
                    }
                }
            }
        }
    }

    fun trackFurnitureAction(action: AnalyticsDelegate.ItemAnalyticsKey, furniture: Furniture?) {
        if (furniture == null) {
            return
        }
        // The start time is removed before the duration check, so a short view is discarded rather
        // than left for a later end call.
        val startTime = AnalyticsHub.idCache.remove(key(action, furniture))
        if (startTime != null) {
            val elapsed = System.currentTimeMillis() - startTime
            // Views shorter than three seconds are not reported
            if (elapsed <= 3000) {
                return
            }
            // Example: start at 10000 ms and end at 14500 ms gives elapsed 4500, sent as the
            // string value "4500" on the timing event.
            val timingEvent = AnalyticsDelegate.AnalyticsEvent.timing {
                setCategory(AnalyticsDelegate.AnalyticsCategory.PRODUCT.analyticsKey)
                val analyticsKey = action.analyticsKey
                // A null key clears any "variable" property instead of storing null.
                if (analyticsKey == null) {
                    properties.remove("variable")
                } else {
                    properties.put("variable", analyticsKey)
                }
                superProperties.put("value", elapsed.toString())
                addProductInfo(this, furniture)
            }
            AnalyticsHub.track(timingEvent)
            AnalyticsHub.track(
                AnalyticsDelegate.AnalyticsEvent.action {
                    setCategory(AnalyticsDelegate.AnalyticsCategory.PRODUCT.analyticsKey)
                    setAction(action.analyticsKey)
                    addProductInfo(this, furniture)
                }
            )
        }
    }

    /**
     * Both freeze variants map to the same action, so a start in one and an end in the other match
     * the same cache entry. A mode without a mapping makes every caller do nothing.
     */
    fun toEventAction(mode: Mode3d): AnalyticsDelegate.ItemAnalyticsKey? {
        when (mode) {
            Mode3d.AR -> return AnalyticsDelegate.ItemAnalyticsKey.MODE_AR
            Mode3d.FREEZE, Mode3d.FREEZE_WHITE_PAGE -> return AnalyticsDelegate.ItemAnalyticsKey.MODE_FREEZE
            Mode3d.FREEZE_PRECOMPUTED -> return AnalyticsDelegate.ItemAnalyticsKey.MODE_FREEZE_PRECOMPUTED
            Mode3d.VIEWER -> return AnalyticsDelegate.ItemAnalyticsKey.MODE_360
            else -> return null
        }
    }

    /**
     * Starts timing for every configured furniture of the project. Silent skips the
     * internal-service event but still records start times.
     */
    fun trackAllConfigurations(mode: Mode3d, project: Project, silent: Boolean = false) {
        val configToOperateOn = toEventAction(mode)
        if (configToOperateOn != null) {
            val allConfigurations = project.allConfigurations()
            for (configuration: Configuration in allConfigurations) {
                configuration.furniture()?.let {
                    trackFurniture(
                        configToOperateOn,
                        it,
                        true,
                        silent
                    )
                }
            }
        }
    }

    fun trackFurniture(
        configToOperateOn: AnalyticsDelegate.ItemAnalyticsKey,
        furniture: Furniture?,
        isStartEvent: Boolean,
        silent: Boolean
    ) {
        if (furniture == null) {
            return
        }
        val now = System.currentTimeMillis()
        if (isStartEvent) {
            // A start event keeps an already recorded start time
            if (!AnalyticsHub.idCache.containsKey(key(configToOperateOn, furniture))) {
                AnalyticsHub.idCache.put(key(configToOperateOn, furniture), now)
            }
        } else {
            // A non-start call restarts the timer by overwriting any stored time.
            AnalyticsHub.idCache.put(key(configToOperateOn, furniture), now)
        }
        if (silent) {
            return
        }
        // Only 360 and AR views produce an internal event, and the AR action name depends on the
        // platform.
        var actionName: String? = null
        when (configToOperateOn) {
            AnalyticsDelegate.ItemAnalyticsKey.MODE_360 -> actionName = "360"
            AnalyticsDelegate.ItemAnalyticsKey.MODE_AR -> {
                actionName = if (ModelConfiguration.isiOS) "usdz_configurated" else "glb_configurated"
            }
            else -> {}
        }
        if (actionName != null) {
            // The timestamp is in seconds (now / 1000), the same unit as the cutoff that
            // sendSavedDataToService computes.
            val analyticEvent = AnalyticEvent(
                timestamp = now / 1000,
                action = actionName,
                catalogId = furniture.catalog().getId(),
                furnitureId = furniture.id(),
                furnitureReference = furniture.internalReference(),
                furnitureClientReference = furniture.reference(false, false, false)
            )
            val events = listOf(analyticEvent)
            // The send runs through the registry, so this method returns before the result is
            // known; the stored copy is what sendSavedDataToService later resends.
            InternalAnalytics.sentTimestamps.launchIn {
                // Events that could not be sent are stored for a later retry
                if (!InternalAnalytics.sendBatch(events)) {
                    DataLayerRegistry.analyticsData.store.addFilter(analyticEvent)
                }
            }
        }
    }

    /**
     * Cache key for one action-and-furniture pair, combined from the two hash codes, so start and
     * end calls must pass the same action and furniture with the same hash.
     */
    fun key(
        configToOperateOn: AnalyticsDelegate.ItemAnalyticsKey,
        furniture: Furniture
    ): Int {
        return combineHash(configToOperateOn.hashCode(), furniture.hashCode())
    }

    /**
     * Reports a single product action, with no timing and no cache change.
     */
    fun trackProductAction(eventAction: AnalyticsDelegate.ItemAnalyticsKey, furniture: Furniture?) {
        if (furniture == null) {
            return
        }
        AnalyticsHub.track(
            AnalyticsDelegate.AnalyticsEvent.action {
                setCategory(AnalyticsDelegate.AnalyticsCategory.PRODUCT.analyticsKey)
                setAction(eventAction.analyticsKey)
                addProductInfo(this, furniture)
            }
        )
    }
}
