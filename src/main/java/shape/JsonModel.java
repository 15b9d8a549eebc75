package shape;

import app.asset2.AssetKey;
import app.math.vector.Vector22;
import asset.AssetHandle;
import collection.InnerArray;

/**
 * A flat shape read from a JSON file: its outline (a polyline in the plane) and the id of the
 * material it is drawn with.
 */
public final class JsonModel implements AssetHandle {
    public final AssetKey key;
    /** Null when the file names no material. */
    public final String materialId;
    public final InnerArray<Vector22> polyline;

    public JsonModel(AssetKey key, String materialId, InnerArray<Vector22> polyline) {
        this.key = key;
        this.materialId = materialId;
        this.polyline = polyline;
    }

    @Override
    public AssetKey getKey() {
        return this.key;
    }

    /** Holds no GPU resources, so there is nothing to free. */
    @Override
    public void dispose() {
    }
}
