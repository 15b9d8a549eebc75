package anchors;

import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;

/**
 * A named point of a model scene file, placed by its position and rotation in the model.
 */
public abstract class AnchorTarget {
    public final String id;
    public final String name;
    public final Vector32 position = new Vector32();
    public final Quaternion2 rotation = new Quaternion2();

    protected AnchorTarget(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
