package shape;

import app.asset2.AssetKey;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import collection.InnerArray;
import profile.ProfileShape;

/**
 * A flat shape read from a JSON file: its outline (a polyline in the plane) and the id of the
 * material it is drawn with. It is the profile asset (.g3dj and .param profiles) the cupboards
 * load as ProfileShape: the outline's points in the profile plane (z = 0), labelled with the
 * material id.
 */
public final class JsonModel extends ProfileShape {
    public final AssetKey key;
    /** Null when the file names no material. */
    public final String materialId;
    public final InnerArray<Vector22> polyline;

    public JsonModel(AssetKey key, String materialId, InnerArray<Vector22> polyline) {
        super(key, toPoints(polyline));
        this.key = key;
        this.materialId = materialId;
        this.polyline = polyline;
        this.label = materialId;
    }

    private static InnerArray<Vector32> toPoints(InnerArray<Vector22> polyline) {
        final InnerArray<Vector32> points = new InnerArray<>();
        for (int i = 0; i < polyline.size; i++) {
            final Vector22 point = polyline.get(i);
            points.add(new Vector32(point.x, point.y, 0f));
        }
        return points;
    }

    @Override
    public AssetKey getKey() {
        return this.key;
    }
}
