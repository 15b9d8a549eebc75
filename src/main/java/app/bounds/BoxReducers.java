package app.bounds;

import app.geometry.OrientedBox;
import app.scene4.Furniture2;
import app.scene6.SceneNode;

/**
 * Reduction steps that grow a box by the world box of each scene node's object.
 */
public final class BoxReducers {

    private BoxReducers() {
    }

    /** Grows box by the node's world box; the node must carry a simple object. */
    public static OrientedBox include(OrientedBox box, SceneNode node) {
        return box.unionWith(node.context.simpleObj.getWorldBoundingBox());
    }

    /** Same as include, but nodes whose object is missing or hidden leave box as it is. */
    public static OrientedBox includeVisible(OrientedBox box, SceneNode node) {
        final Furniture2 furniture = node.context;
        if (furniture.simpleObj == null || !furniture.getPhysicsState().visible) {
            return box;
        }
        return box.unionWith(furniture.simpleObj.getWorldBoundingBox());
    }
}
