/*
 * Posts a launch of CatalogActivity for the item onto the home controller's activity UI thread;
 * the activity must be attached.
 */
package app.fragments

import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

class CatalogItemHandler(private val controller: HomeController) : (CatalogItem) -> Unit {
    override fun invoke(catalogItem: CatalogItem) {
        controller.activity!!.runOnUiThread {
            CatalogActivity.start(controller.activity!!, catalogItem)
        }
    }
}
