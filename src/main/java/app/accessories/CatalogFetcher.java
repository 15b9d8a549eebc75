package app.accessories;

import com.talrerel.quadenix.core.model.objects.server.Catalog;
import exceptions.StorageException;

public final class CatalogFetcher implements ze.h_2 {
    public final CatalogCache owner;
    public final long id;

    public CatalogFetcher(CatalogCache catalogCache, long catalogId) {
        this.owner = catalogCache;
        this.id = catalogId;
    }

    /**
     * Emits the catalog for id, if any, then completes. A StorageException is treated as "no
     * catalog": nothing is emitted and the stream still completes. Other exceptions are passed to
     * the emitter instead of completing.
     */
    @Override
    public final void g(ze.g emitter) {
        CatalogCache catalogCache = this.owner;
        long catalogId = this.id;
        l.a_2.B(catalogCache, "this$0");
        Catalog catalog = null;
        try {
            try {
                catalog = catalogCache.requireCatalog(catalogId);
            } catch (StorageException ignored) {
            }
            if (catalog != null) {
                jf.g.b_2 emitterImpl = (jf.g.b_2) emitter;
                if (!emitterImpl.c()) {
                    emitterImpl.onNext(catalog);
                }
            }
            jf.g.b_2 emitterImpl2 = (jf.g.b_2) emitter;
            if (!emitterImpl2.c()) {
                emitterImpl2.onComplete();
            }
        } catch (Exception e) {
            ((jf.g.b_2) emitter).d(e);
        }
    }
}
