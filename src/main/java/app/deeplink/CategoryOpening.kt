package app.deeplink

import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.AppOpeningManager
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Opens the deep linked category in the catalog screen, then closes the opening activity. A
 * failure (unknown category, ...) goes to the manager's error display.
 */
class CategoryOpening(
    private val manager: AppOpeningManager,
    private val categoryId: Long
) : Function0<Disposable> {
    override operator fun invoke(): Disposable {
        val activity = manager.activity!!
        return CatalogItem.observeCategoryById(activity, categoryId, CatalogItem.Mode.EXTERNAL)
            .subscribe({ item ->
                CatalogActivity.start(activity, item)
                FinishActivityAction(activity)()
            }, { manager.reportError(it) })
    }
}
