/*
 * Reads the cached boolean stored under the catalog's price-display key, which is the key
 * CatalogCheckedListener writes when its switch changes.
 */
package app.fragments

import android.content.Context
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.settings.AppParameters

class CatalogLabelProvider(private val catalog: Catalog) : (Context) -> Boolean {
    override fun invoke(it: Context): Boolean =
        AppParameters.getCachedBoolean(it, AppParameters.getPriceDisplayKey(catalog))
}
