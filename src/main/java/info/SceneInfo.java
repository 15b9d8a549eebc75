package info;

import app.asset2.AssetKey;
import asset.AssetHandle;
import collection.InnerArray;

/**
 * A scene file as SceneAssetLoader reads it: the scene id and the ids of its materials, in file
 * order (the accessory parameter assets of ModelAssetType). A cupboard door's structure file is one:
 * its id names the door's StructureType, its materials are the door's parts (CupboardDoor).
 */
public final class SceneInfo implements AssetHandle {
    public final AssetKey key;
    public final String id;
    public final InnerArray<String> materialIds;

    public SceneInfo(AssetKey key, String id, InnerArray<String> materialIds) {
        this.key = key;
        this.id = id;
        this.materialIds = materialIds;
    }

    @Override
    public AssetKey getKey() {
        return key;
    }

    /** Holds no GPU resources, so there is nothing to free. */
    @Override
    public void dispose() {
    }
}
