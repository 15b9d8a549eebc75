package layout;

import app.math.vector.Vector22;
import app.render4.SpriteBatch2;
import app.scene.node.SceneNode;

/**
 * A layout that leaves each child where the child puts itself (offset unused); it draws nothing of
 * its own.
 */
public final class LayoutGroup extends LayoutBase {
    public LayoutGroup(LayoutBase parent) {
        super(parent);
    }

    @Override
    public Vector22 getLineSize(int lineID) {
        return this.children.get(lineID).size;
    }

    @Override
    public Vector22 getPosition(int lineID) {
        return computePosition(lineID);
    }

    @Override
    public Vector22 computePosition(int lineID) {
        SceneNode child = this.children.get(lineID);
        return child.position.copy();
    }

    @Override
    public void drawContent(SpriteBatch2 batch) {
    }

    @Override
    public void drawOverlay(SpriteBatch2 batch) {
    }
}
