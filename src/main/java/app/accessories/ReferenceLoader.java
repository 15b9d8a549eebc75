/*
 * Wraps a FurnitureDataSource lookup as a Flowable source of Furniture. Kind 0 treats the list as
 * references and calls findByReferences. Any other kind treats it as ids and calls findByIds. Both
 * lookups receive the emitter, so items come from the data source, while this class only adds
 * completion or the error.
 */
package app.accessories;

import com.talrerel.quadenix.core.model.objects.server.Furniture;
import java.util.List;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.FlowableEmitter;
import kotlin.jvm.internal.Intrinsics;

public final class ReferenceLoader implements FlowableOnSubscribe<Furniture> {
    public final int kind;
    public final FurnitureDataSource owner;
    /**
     * References for kind 0 and ids for any other kind.
     */
    public final List references;

    public ReferenceLoader(FurnitureDataSource furnitureDataSource, List list, int i) {
        this.kind = i;
        this.owner = furnitureDataSource;
        this.references = list;
    }

    @Override
    public final void subscribe(FlowableEmitter<Furniture> emitter) {
        switch (this.kind) {
            case 0:
                FurnitureDataSource furnitureDataSource = this.owner;
                List references = this.references;
                Intrinsics.checkNotNullParameter(furnitureDataSource, "this$0");
                // These checks sit outside the try block, so a null owner or list throws out of
                // subscribe instead of reaching onError.
                Intrinsics.checkNotNullParameter(references, "$references");
                try {
                    // The emitter goes straight to the data source, so any items reach the
                    // subscriber during this call.
                    furnitureDataSource.findByReferences(references, emitter);
                    // Completes only after the lookup returns, and only if the subscriber has not
                    // cancelled.
                    if (!emitter.isCancelled()) {
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
                return;
            default:
                FurnitureDataSource furnitureDataSource2 = this.owner;
                List ids = this.references;
                Intrinsics.checkNotNullParameter(furnitureDataSource2, "this$0");
                Intrinsics.checkNotNullParameter(ids, "$ids");
                try {
                    // The same pattern as kind 0, but the list is passed as ids to findByIds.
                    furnitureDataSource2.findByIds(ids, emitter);
                    if (!emitter.isCancelled()) {
                        emitter.onComplete();
                    }
                } catch (Exception e2) {
                    // A failure in either lookup ends the stream with onError.
                    emitter.onError(e2);
                }
                return;
        }
    }
}
