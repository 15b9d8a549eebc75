package info;

import collection.InnerArray;

/**
 * A scene file as SceneAssetLoader reads it: the scene id and the ids of its materials, in file
 * order.
 */
public final class SceneInfo {
    public final String id;
    public final InnerArray<String> materialIds;

    public SceneInfo(String id, InnerArray<String> materialIds) {
        this.id = id;
        this.materialIds = materialIds;
    }
}
