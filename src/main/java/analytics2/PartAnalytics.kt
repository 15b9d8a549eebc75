package analytics2

import analytics2.AnalyticsDelegate.ActionTextKey
import analytics2.AnalyticsDelegate.AnalyticsEvent
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * Tracks parts related events.
 *
 * This class is focused on the part actions and integrates with the [Furniture] analytics tracker given its Furniture parent.
 */
class PartAnalytics {

    /**
     * Adds the product info of the parent [furniture] and the part parameters to [AnalyticsEvent].
     *
     * @param [furniture] the parent furniture for the part being tracked.
     */
    fun AnalyticsEvent.fillPartParams(furniture: Furniture, partId: Long, partRef: String, partName: String, partFamily: String?): AnalyticsEvent = apply {
        // Product info is written first, so part values override any key it shares with them.
        AnalyticsHub.configuratorAnalytics.addProductInfo(this@fillPartParams, furniture)
        properties.apply {
            this[ActionTextKey.PART_ID.actionTextId] = partId.toString()
            this[ActionTextKey.PART_REF.actionTextId] = partRef
            this[ActionTextKey.PART_NAME.actionTextId] = partName
            // A null family leaves part_family absent rather than empty, since nullable fields
            // must not be saved when null.
            partFamily?.let { this[ActionTextKey.PART_FAMILY.actionTextId] = it }
        }
    }
}
