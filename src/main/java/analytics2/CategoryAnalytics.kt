/*
 * Looks up a category by id on a background coroutine and, if it is found, sends one
 * application-category event with action "displayCategory" and the category's id, reference and
 * name.
 */
package analytics2

import analytics2.AnalyticsDelegate.ActionTextKey
import analytics2.AnalyticsDelegate.AnalyticsCategory
import analytics2.AnalyticsDelegate.AnalyticsEvent
import analytics2.AnalyticsDelegate.EventAction
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.server.Category
import kotlinx.coroutines.Dispatchers

/**
 * Tracks category analytics reporting.
 */
class CategoryAnalytics {

    /**
     * Sends a category view event for the category with the given id.
     */
    fun sendCategoryView(categoryId: Long) {
        // Without a controller instance or job manager nothing is sent; the lookup runs on
        // Dispatchers.Default, so the call returns before the event exists.
        AppController.instance?.jobManager?.let { jobManager ->
            jobManager.launchIn(Dispatchers.Default) {
                // An unknown id ends the job without an event.
                val category = DataLayerRegistry.categoryData.findCategoryById(categoryId) ?: return@launchIn
                AnalyticsHub.track(
                    AnalyticsEvent.create {
                        setCategory(AnalyticsCategory.APPLICATION.analyticsKey)
                        setAction(EventAction.DISPLAY_CATEGORY.analyticsKey)
                        fillCategoryParams(category)
                    },
                )
            }
        }
    }

    /**
     * Adds [Category] related parameters to [this] event.
     */
    private fun AnalyticsEvent.fillCategoryParams(category: Category): AnalyticsEvent = apply {
        // The id becomes text because event properties hold only strings.
        properties[ActionTextKey.CATEGORY_ID.actionTextId] = category.id().toString()
        properties[ActionTextKey.CATEGORY_REF.actionTextId] = category.reference()
        properties[ActionTextKey.CATEGORY_NAME.actionTextId] = category.name()
    }
}
