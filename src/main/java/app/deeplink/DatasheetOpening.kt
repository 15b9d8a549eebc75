package app.deeplink

import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.AppOpeningManager
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Opens the datasheet of the deep linked furniture in the catalog screen, then closes the opening
 * activity. A failure goes to the manager's error display.
 */
class DatasheetOpening(
    private val furnitureSource: Single<Furniture>,
    private val manager: AppOpeningManager
) : Function0<Disposable> {
    override operator fun invoke(): Disposable =
        furnitureSource.subscribe({ furniture ->
            val activity = manager.activity
            // Without an activity the furniture is dropped, as in VisualizeFurnitureAction.
            if (activity != null) {
                CatalogActivity.start(activity, CatalogItem.createDatasheet(furniture, null))
                FinishActivityAction(activity)()
            }
        }, { manager.reportError(it) })
}
