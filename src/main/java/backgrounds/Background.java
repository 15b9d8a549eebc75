package backgrounds;

import app.geometry.Form;
import app.geometry.OrientedBox;
import app.render4.Spatial;
import collection.InnerArray;
import graphics.Color2;
import shape.ModelPart;
import shape.StraightLine;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * What a label style draws behind its text (background) or around it (foreground), in a colour.
 * As a dimension layer it also draws a box's dimension lines: one line per box axis, on the edge
 * of that axis that lies lowest on the screen.
 */
public abstract class Background {
    public final Color2 color;
    /** Per box, the edge ends the lines were last built from (styles are shared between views). */
    private final Map<OrientedBox, float[]> builtEdges = new WeakHashMap<>();

    protected Background(final Color2 color) {
        this.color = color;
    }

    /** Whether the layer shows at all (a transparent colour hides it). */
    public boolean isVisible() {
        return color.a > 0f;
    }

    /** The three edges, one per box axis, that carry the dimension labels seen from view. */
    public InnerArray<Form.Extent> collectBounds(final OrientedBox box, final Spatial view) {
        final InnerArray<Form.Extent> edges = new InnerArray<>();
        box.collectNearestEdges(edges, view);
        return edges;
    }

    /** The dimension lines of box seen from view, in this layer's colour. */
    public InnerArray<ModelPart> createLabels(final OrientedBox box, final Spatial view) {
        final InnerArray<ModelPart> parts = new InnerArray<>();
        for (final Form.Extent edge : collectBounds(box, view)) {
            if (edge == null) {
                continue;
            }
            final StraightLine line = new StraightLine();
            line.start.cpy(edge.min);
            line.end.cpy(edge.max);
            line.color.set(color);
            parts.add(line);
        }
        return parts;
    }

    /** True when the dimension edges of box seen from view differ from those last seen for box. */
    public boolean changed(final OrientedBox box, final Spatial view) {
        final InnerArray<Form.Extent> edges = collectBounds(box, view);
        final float[] ends = new float[edges.size * 6];
        int i = 0;
        for (final Form.Extent edge : edges) {
            if (edge != null) {
                ends[i] = edge.min.x; ends[i + 1] = edge.min.y; ends[i + 2] = edge.min.z;
                ends[i + 3] = edge.max.x; ends[i + 4] = edge.max.y; ends[i + 5] = edge.max.z;
            } else {
                java.util.Arrays.fill(ends, i, i + 6, Float.NaN);
            }
            i += 6;
        }
        final float[] previous = builtEdges.get(box);
        if (previous != null && java.util.Arrays.equals(previous, ends)) {
            return false;
        }
        builtEdges.put(box, ends);
        return true;
    }
}
