package repository

import app.accessories.CatalogCache
import exceptions.StorageException
import com.talrerel.quadenix.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits the catalog of [catalogId] from the cache, or completes empty when the cache has no such
 * catalog (a deep link's catalog-not-found error follows then).
 */
class CatalogLoader(
    private val catalogs: CatalogCache,
    private val catalogId: Long,
) : FlowableOnSubscribe<Catalog> {
    override fun subscribe(emitter: FlowableEmitter<Catalog>) {
        val catalog = try {
            catalogs.requireCatalog(catalogId)
        } catch (e: StorageException) {
            null
        }
        if (catalog != null) emitter.onNext(catalog)
        emitter.onComplete()
    }
}
