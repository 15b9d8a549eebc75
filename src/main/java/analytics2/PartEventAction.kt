package analytics2

import analytics2.AnalyticsDelegate.AnalyticsCategory
import analytics2.AnalyticsDelegate.AnalyticsEvent
import analytics2.AnalyticsDelegate.ItemAnalyticsKey
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 *
 * Pushes an analytics event based on the action that
 * this part is being shown on in the app.
 *
 * @param [part] The part being tracked.
 * @param [partAnalytics] Dependency used to add common [Furniture] attributes.
 * @param [furniture] The parent furniture for the part being tracked.
 */
class PartEventAction(
    private val part: BasePart<*, *>,
    private val partAnalytics: PartAnalytics,
    private val furniture: Furniture,
) : (AnalyticsEvent) -> Unit {
    override fun invoke(event: AnalyticsEvent) {
        event.setCategory(AnalyticsCategory.CONFIGURATOR.analyticsKey)

        // Only accessory and shade parts map to an action. Any other type throws after the
        // category is already set on the event.
        val itemKey = when (part.partType()) {
            ConfigurationPartType.accessory -> ItemAnalyticsKey.ACCESSORY
            ConfigurationPartType.shade -> ItemAnalyticsKey.SHADE
            else -> throw IllegalArgumentException("Unsupported type ${part.partType()}")
        }
        event.setAction(itemKey.analyticsKey)

        // run brings fillPartParams, an extension declared inside PartAnalytics, into scope.
        partAnalytics.run {
            event.fillPartParams(furniture, part.id(), part.reference(), part.name(), part.family())
        }
    }
}
