package profile;

import anchorfile.AnchorFile;
import app.asset2.AssetKey;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import collection.InnerArray;

/**
 * Cross-section of a rail or anchor profile (the .g3dj and .param profile assets of a cupboard, as
 * JsonModelLoader reads them): its outline points in the plane of the profile (z 0) and the id of
 * its material. A door part's profile file is the same asset, read there as an {@link AnchorFile}.
 */
public class ProfileShape extends AnchorFile {
    public final InnerArray<Vector32> points;

    public ProfileShape(AssetKey source, String materialId, InnerArray<Vector22> polyline) {
        super(source, materialId, inPlane(polyline));
        this.points = anchors;
    }

    private static InnerArray<Vector32> inPlane(InnerArray<Vector22> polyline) {
        InnerArray<Vector32> points = new InnerArray<>();
        for (int i = 0; i < polyline.size; i++) {
            points.add(new Vector32(polyline.get(i)));
        }
        return points;
    }

    /** Extent of the points: x across the profile, y its height; zero for no points. */
    public static Vector22 bounds(InnerArray<Vector32> points) {
        return extent(points);
    }
}
