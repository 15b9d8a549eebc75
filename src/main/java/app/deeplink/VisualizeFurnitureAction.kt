/*
 * Opens loaded furniture for visualization by starting a configuration read for its id through
 * ConfigurationHelper, and does nothing when the manager has no activity. The read's subscription
 * goes into the manager's opener queue. Results go to a ConfigurationConsumer set up with the
 * VISUALIZE end action, and failures go to an OpeningErrorHandler that reports them to the
 * manager.
 */
package app.deeplink

import androidx.fragment.app.FragmentActivity
import app.configurator.ConfigurationHelper
import app.configurator.DisposableRegistry
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.AppOpeningManager
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Furniture

class VisualizeFurnitureAction(
    private val manager: AppOpeningManager
) : Function1<Furniture, Unit> {
    override operator fun invoke(furniture: Furniture) {
        val activity: FragmentActivity? = manager.activity
        if (activity != null) {
            val subscriptions: DisposableRegistry =
                manager.openerQueue
            val id: Long = furniture.id()
            // The consumer gets finishAction to close the activity and loadAction, which shares
            // the same queue and error handler.
            val finishAction: Function0<Unit> = FinishActivityAction(activity)
            val errorHandler: Function1<Throwable, Unit>  = OpeningErrorHandler(manager)
            val loadAction: Function1<Configuration, Unit> = LoadConfigAction(subscriptions, errorHandler)

            // The same errorHandler instance serves both as this call's error callback and inside
            // loadAction.
            ConfigurationHelper.subscribeConfigurationReading(
                id,
                null,
                subscriptions,
                ConfigurationConsumer(
                    activity,
                    CatalogItem.EndAction.VISUALIZE,
                    loadAction,
                    finishAction,
                    0),
                { errorHandler(it) }
            )
        }
    }
}
