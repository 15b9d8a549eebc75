/*
 * Callback contract notified with the new catalog whenever it changes.
 */
package listeners

import com.talrerel.quadenix.core.model.objects.server.Catalog

interface CatalogListener {
    fun onCatalogChanged(catalog: Catalog)
}
