package anchor;

import anchors.AnchorTarget;
import app.math.vector.Vector32;
import collection.InnerArray;

/**
 * A connection point of a model: male anchors attach the model to a host, female anchors host
 * other models. locations names the places where the anchor may be used; symmetry is its
 * symmetry axes (zero when the scene file gives none).
 */
public class Anchor2 extends AnchorTarget {
    public final InnerArray<String> locations;
    public final Vector32 symmetry = new Vector32();

    public Anchor2(String id, String name, InnerArray<String> locations) {
        super(id, name);
        this.locations = locations;
    }
}
