package layout;

import app.cache.ResourceCache;
import app.math.vector.Vector22;
import app.scene.node.SceneNode;
import collection.InnerArray;

/**
 * A 2D scene node that holds other nodes and places them: each child takes its size and position
 * from this layout (line by line), and the layout takes the extent of its children as its size.
 */
public abstract class LayoutBase extends SceneNode {
    public final InnerArray<SceneNode> children = new InnerArray<>();
    /** Added to the position of every child. */
    public final Vector22 offset = new Vector22(0f, 0f);

    public LayoutBase(LayoutBase parent) {
        super(parent);
    }

    /** Size of the line (cell) that holds child lineID. */
    public abstract Vector22 getLineSize(int lineID);

    /** Position of child lineID in this layout, offset included. */
    public abstract Vector22 getPosition(int lineID);

    /** Position of child lineID from its siblings' sizes. */
    public abstract Vector22 computePosition(int lineID);

    public void addChild(SceneNode child) {
        this.children.add(child);
        this.refresh();
    }

    public Vector22 childSize(int index) {
        return getLineSize(index);
    }

    public Vector22 childPosition(int index) {
        return getPosition(index);
    }

    public Vector22 childAbsolutePosition(int index) {
        return getPosition(index).copy().add(this.absolutePosition);
    }

    /** A child changed: the children are placed again, and the parent follows. */
    public void relayout() {
        layoutChildren();
        if (parent != null) {
            parent.relayout();
        }
    }

    /**
     * Takes the extent of the children as this node's size and moves the nodes below the children
     * with them.
     */
    public void layoutChildren() {
        float width = 0f;
        float height = 0f;
        for (SceneNode child : children) {
            width = Math.max(width, child.position.x - offset.x + child.size.x);
            height = Math.max(height, child.position.y - offset.y + child.size.y);
            if (child instanceof LayoutBase) {
                ((LayoutBase) child).moveDescendants();
            }
        }
        this.size.set(width, height);
    }

    /** Absolute positions of the nodes below this one, after this node moved. */
    private void moveDescendants() {
        // A child registers with its parent before its own fields are set.
        if (children == null) {
            return;
        }
        for (SceneNode child : children) {
            child.updateAbsolutePosition();
            if (child instanceof LayoutBase) {
                ((LayoutBase) child).moveDescendants();
            }
        }
    }

    @Override
    public void bind(ResourceCache resources) {
        for (SceneNode child : children) {
            child.bind(resources);
        }
    }
}
