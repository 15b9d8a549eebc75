package pathdata;

import app.math.vector.Vector22;
import collection.InnerArray;

/**
 * Collects parsed path data as polylines: one list of points a subpath, a closed one ending on its
 * first point again.
 */
public final class PathCollector implements PathHandler {
    public final InnerArray<InnerArray<Vector22>> polylines = new InnerArray<>();
    public InnerArray<Vector22> current;

    @Override
    public void moveTo(float x, float y) {
        current = new InnerArray<>();
        current.add(new Vector22(x, y));
        polylines.add(current);
    }

    @Override
    public void lineTo(float x, float y) {
        if (current == null) moveTo(0f, 0f);
        current.add(new Vector22(x, y));
    }

    @Override
    public void closePath() {
        if (current != null && current.size > 0) current.add(new Vector22(current.get(0)));
    }
}
