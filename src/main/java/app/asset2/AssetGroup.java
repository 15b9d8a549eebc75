/*
 * Names a batch of model parts as one asset key. Every constructor builds the key name from the
 * given name, a separator and the static groupCounter, and always marks the key persistent.
 */
package app.asset2;

import app.model.loader.ModelHelpers;
import asset.AssetHandle;
import collection.InnerArray;
import java.util.Collection;
import shape.ModelPart;
import render2.Renderer;

@SuppressWarnings("unused")
public final class AssetGroup extends AssetKey {

    /**
     * Incremented on every construction, including those made by withName, so each group gets a
     * different numeric suffix.
     */
    public static int groupCounter = 0;

    public final InnerArray<ModelPart> entries = new InnerArray<>();

    public AssetGroup(String n, Collection<ModelPart> c) {
        super(ModelHelpers.newBuilderFromPair(n, "_").append(groupCounter++).toString(), Renderer.class, true);
        entries.addAllSafe(c);
    }

    public AssetGroup(String n, Class<? extends AssetHandle> type, Collection<ModelPart> c) {
        super(ModelHelpers.newBuilderFromPair(n, "_").append(groupCounter++).toString(), type, true);
        entries.addAllSafe(c);
    }

    public AssetGroup(String n, ModelPart... r) {
        super(ModelHelpers.newBuilderFromPair(n, "_").append(groupCounter++).toString(), Renderer.class, true);
        entries.addArray(r);
    }

    /**
     * The new group gets a fresh counter suffix, so its name is not exactly the argument; the type
     * and parts carry over.
     */
    @Override
    public final AssetKey withName(String name) {
        return new AssetGroup(name, type, entries);
    }
}
