/*
 * Reads the cached boolean stored under the catalog's default-currency key; CatalogToggleListener
 * writes that same key.
 */
package app.fragments

import android.content.Context
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.settings.AppParameters

class CatalogDefaultCurrencyProvider(private val catalog: Catalog) : (Context) -> Boolean {
    override fun invoke(it: Context): Boolean =
        AppParameters.getCachedBoolean(it, AppParameters.getDefaultCurrencyKey(catalog))
}
