package app.accessories;

import java.util.List;

public final class ReferenceLoader implements ze.h_2 {
    public final int kind;
    public final FurnitureDataSource owner;
    public final List references;

    public ReferenceLoader(FurnitureDataSource furnitureDataSource, List list, int i) {
        this.kind = i;
        this.owner = furnitureDataSource;
        this.references = list;
    }

    /**
     * Kind 0 looks furniture up by reference and any other kind by id. In both cases the lookup
     * writes results straight to the emitter, and completion is sent only after it returns.
     */
    @Override
    public final void g(ze.g emitter) {
        switch (this.kind) {
            case 0:
                FurnitureDataSource furnitureDataSource = this.owner;
                List list = this.references;
                l.a_2.B(furnitureDataSource, "this$0");
                l.a_2.B(list, "$references");
                try {
                    furnitureDataSource.findByReferences(list, emitter);
                    jf.g.b_2 emitterImpl = (jf.g.b_2) emitter;
                    if (!emitterImpl.c()) {
                        emitterImpl.onComplete();
                    }
                } catch (Exception e) {
                    ((jf.g.b_2) emitter).d(e);
                }
                return;
            default:
                FurnitureDataSource furnitureDataSource2 = this.owner;
                List list2 = this.references;
                l.a_2.B(furnitureDataSource2, "this$0");
                l.a_2.B(list2, "$ids");
                try {
                    furnitureDataSource2.findByIds(list2, emitter);
                    jf.g.b_2 emitterImpl2 = (jf.g.b_2) emitter;
                    if (!emitterImpl2.c()) {
                        emitterImpl2.onComplete();
                    }
                } catch (Exception e2) {
                    ((jf.g.b_2) emitter).d(e2);
                }
                return;
        }
    }
}
