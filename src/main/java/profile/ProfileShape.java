package profile;

import anchorfile.AnchorFile;
import app.asset2.AssetKey;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import collection.InnerArray;

/**
 * Cross-section of a rail or anchor profile (the .g3dj and .param profile assets of a cupboard):
 * its points in the plane of the profile. A door part's profile file is the same kind of asset,
 * read there as an {@link AnchorFile}; the profile loader's result (shape.JsonModel) is one.
 */
public class ProfileShape extends AnchorFile {
    public final InnerArray<Vector32> points;

    public ProfileShape(AssetKey source, InnerArray<Vector32> points) {
        super(source, points);
        this.points = points;
    }

    /** Extent of the points: x across the profile, y its height; zero for no points. */
    public static Vector22 bounds(InnerArray<Vector32> points) {
        return extent(points);
    }
}
