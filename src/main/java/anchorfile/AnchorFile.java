package anchorfile;

import app.asset2.AssetKey;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import asset.AssetHandle;
import collection.InnerArray;

/**
 * A profile file of a cupboard part: its anchor points (the cross-section its rails are extruded
 * from), the id of the material it names (its label), and the key it was loaded from.
 */
public class AnchorFile implements AssetHandle {
    public final AssetKey source;
    public final InnerArray<Vector32> anchors;
    /** Null when the file names no material. */
    public String label;

    public AnchorFile(AssetKey source, InnerArray<Vector32> anchors) {
        this.source = source;
        this.anchors = anchors;
    }

    @Override
    public AssetKey getKey() {
        return source;
    }

    /** Plain data: nothing to free. */
    @Override
    public void dispose() {
    }

    /** Copies of the points moved by offset; null stays null. */
    public static InnerArray<Vector32> offsetAnchors(InnerArray<Vector32> anchors, Vector32 offset) {
        if (anchors == null) {
            return null;
        }
        InnerArray<Vector32> moved = new InnerArray<>();
        for (int i = 0; i < anchors.size; i++) {
            moved.add(new Vector32(anchors.get(i)).add(offset));
        }
        return moved;
    }

    /** Extent of the points: x across the profile, y its height; zero for no points. */
    public static Vector22 extent(InnerArray<Vector32> points) {
        if (points == null || points.size == 0) {
            return new Vector22();
        }
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < points.size; i++) {
            Vector32 point = points.get(i);
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }
        return new Vector22(maxX - minX, maxY - minY);
    }

    /** Copies of the points mirrored by mode (the opposite profile); null stays null. */
    public static InnerArray<Vector32> mirror(InnerArray<Vector32> anchors, MirrorMode mode) {
        if (anchors == null) {
            return null;
        }
        InnerArray<Vector32> mirrored = new InnerArray<>();
        for (int i = 0; i < anchors.size; i++) {
            mirrored.add(new Vector32(anchors.get(i)).scaleBy(mode.scale));
        }
        return mirrored;
    }

    public enum MirrorMode {
        /** Across the plane x = 0. */
        MIRROR_MODE_X(new Vector32(-1.0f, 1.0f, 1.0f));

        final Vector32 scale;

        MirrorMode(Vector32 scale) {
            this.scale = scale;
        }
    }
}
