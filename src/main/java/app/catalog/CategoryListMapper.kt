package app.catalog

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.server.Category as CatalogCategory

/** A [Function1] that loads the captures of the given categories. */
internal object CategoryListMapper : (@JvmSuppressWildcards List<CatalogCategory>) -> Any? {
    override fun invoke(categories: List<CatalogCategory>): Any? {
        // The loader is looked up on each call; this object holds no state.
        val serverCaptureLoader = DataLayerRegistry.serverCaptureData
        return serverCaptureLoader.loadCaptures(categories)
    }
}
