/*
 * Turns a catalog lookup by id on a CatalogCache into a Flowable source that emits at most one
 * Catalog and then completes. A missing catalog gives an empty stream instead of an error.
 */
package app.accessories;

import com.talrerel.quadenix.core.model.objects.server.Catalog;
import exceptions.StorageException;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.FlowableEmitter;
import kotlin.jvm.internal.Intrinsics;

public final class CatalogFetcher implements FlowableOnSubscribe<Catalog> {
    public final CatalogCache owner;
    public final long id;

    public CatalogFetcher(CatalogCache catalogCache, long catalogId) {
        this.owner = catalogCache;
        this.id = catalogId;
    }

    @Override
    public final void subscribe(FlowableEmitter<Catalog> emitter) {
        CatalogCache catalogCache = this.owner;
        long catalogId = this.id;
        Intrinsics.checkNotNullParameter(catalogCache, "this$0");
        Catalog catalog = null;
        try {
            try {
                // A StorageException from the lookup is swallowed and leaves catalog null. The
                // stream then completes with no items instead of failing.
                catalog = catalogCache.requireCatalog(catalogId);
            } catch (StorageException ignored) {
            }
            if (catalog != null) {
                // Both the emission and the completion are skipped once the subscriber has
                // cancelled.
                if (!emitter.isCancelled()) {
                    emitter.onNext(catalog);
                }
            }
            if (!emitter.isCancelled()) {
                emitter.onComplete();
            }
        } catch (Exception e) {
            // Any other exception, from the lookup or from the emitter, ends the stream through
            // onError.
            emitter.onError(e);
        }
    }
}
