package doorfile;

import app.asset2.AssetKey;
import asset.AssetHandle;
import collection.InnerArray;

/**
 * A cupboard door's structure file: the name of its structure type (a StructureType constant,
 * any case) and its part names, the rails part among them.
 */
public final class DoorStructureFile implements AssetHandle {
    public final AssetKey key;
    public final String structureName;
    public final InnerArray<String> parts;

    public DoorStructureFile(AssetKey key, String structureName, InnerArray<String> parts) {
        this.key = key;
        this.structureName = structureName;
        this.parts = parts;
    }

    @Override
    public AssetKey getKey() {
        return key;
    }

    /** Plain data: nothing to free. */
    @Override
    public void dispose() {
    }
}
