package analytics2

import analytics2.AnalyticsDelegate.EventAction
import analytics2.AnalyticsDelegate.ItemAnalyticsKey
import app.configurator.JobRegistry
import app.configurator2.AppController
import com.talrerel.quadenix.core.model.objects.server.Furniture
import kotlinx.coroutines.Dispatchers

/** Sends the analytics events for a shared screenshot. */
class ScreenshotSharedJob(
    private val generalAnalytics: GeneralAnalytics,
) : (JobRegistry) -> Unit {
    /** Triggers a new analytic event with all displayed furnitures. */
    override fun invoke(jobManager: JobRegistry) {
        jobManager.launchIn(Dispatchers.Default) {

            // The general event is sent once, before the per-furniture events.
            generalAnalytics.sendEvent(EventAction.SHARE_SCREENSHOT)

            // One event per distinct furniture, keeping the first one found for each id.
            val furnitures = LinkedHashMap<Long, Furniture>()
            // getOrPut keeps the first furniture for each id, and the map result is discarded.
            // Furniture ids 5, 7, 5 give two events, for 5 then 7.
            AppController.getInstance().data().projectState.state
                .allConfigurations()
                .mapNotNull { it.furniture() }
                .map { furnitures.getOrPut(it.id()) { it } }
            furnitures.values.forEach {
                AnalyticsHub.configuratorAnalytics.trackProductAction(ItemAnalyticsKey.SHARE_SCREENSHOT, it)
            }
        }
    }
}
