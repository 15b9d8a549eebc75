package analytics2

import analytics2.AnalyticsDelegate.AnalyticsCategory
import analytics2.AnalyticsDelegate.AnalyticsEvent
import analytics2.AnalyticsDelegate.ItemAnalyticsKey
import com.talrerel.quadenix.core.model.objects.server.BaseTheme
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * Pushes an analytics event based on the action that
 * this theme is being shown on in the app.
 *
 * @param [theme] The theme being tracked.
 * @param [partAnalytics] Dependency used to add common [BasePart] attributes.
 * @param [furniture] The parent furniture for the theme being tracked.
 */
class ThemeEventAction(
    private val theme: BaseTheme<*>,
    private val partAnalytics: PartAnalytics,
    private val furniture: Furniture,
) : (AnalyticsEvent) -> Unit {

    override fun invoke(event: AnalyticsEvent) {
        event.setCategory(AnalyticsCategory.CONFIGURATOR.analyticsKey)
        event.setAction(ItemAnalyticsKey.THEME.analyticsKey)
        val label = theme.name()
        // A null name removes "label", so an earlier value is not kept.
        if (label == null) {
            event.properties.remove("label")
        } else {
            event.properties["label"] = label
        }

        // Without a reference, the item references of the theme links are used.
        val reference = when (theme.reference().isNullOrEmpty()) {
            true -> theme.links().asIterable().joinToString(
                separator = ", ",
                transform = ItemReferenceSelector,
            )
            false -> theme.reference()
        }

        // The theme's own id, name and family are reported as part fields.
        partAnalytics.run {
            event.fillPartParams(furniture, theme.id(), reference, theme.name(), theme.family())
        }
    }
}
