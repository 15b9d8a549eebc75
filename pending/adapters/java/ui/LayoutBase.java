package ui;

import app.cache.ResourceCache;
import app.math.vector.Vector22;
import app.render4.SpriteBatch2;
import app.scene.node.SceneNode;
import collection.InnerArray;

/**
 * A scene node that places its children: each child takes the size and position that the layout
 * gives its line (getLineSize, getPosition), and is drawn after the layout itself.
 */
public abstract class LayoutBase extends SceneNode {

    public final InnerArray<SceneNode> children = new InnerArray<>();

    /**
     * Moves every child's position.
     */
    public final Vector22 offset = new Vector22(0f, 0f);

    public LayoutBase(LayoutBase parent) {
        super(parent);
    }

    /**
     * The size of the line (row, column or cell) of the child at lineID.
     */
    public abstract Vector22 getLineSize(int lineID);

    /**
     * The position of the child at lineID in this layout, offset included.
     */
    public abstract Vector22 getPosition(int lineID);

    /**
     * The position of the child at lineID from its siblings' sizes, without the offset.
     */
    public abstract Vector22 computePosition(int lineID);

    public void addChild(SceneNode child) {
        children.add(child);
        refresh();
    }

    public final Vector22 childSize(int index) {
        return getLineSize(index);
    }

    public final Vector22 childPosition(int index) {
        return getPosition(index);
    }

    public final Vector22 childAbsolutePosition(int index) {
        return getPosition(index).add(absolutePosition);
    }

    /**
     * A child changed: the children are placed again.
     */
    public final void relayout() {
        layoutChildren();
    }

    /**
     * Places the children of the child layouts in turn.
     */
    public void layoutChildren() {
        for (SceneNode child : children) {
            // A child layout being constructed is added before its own fields are set.
            if (child instanceof LayoutBase && ((LayoutBase) child).children != null) {
                ((LayoutBase) child).layoutChildren();
            }
        }
    }

    /**
     * A layout holds no resources of its own; its children are bound on their own.
     */
    @Override
    public void bind(ResourceCache resources) {
    }

    @Override
    public void render(SpriteBatch2 batch) {
        super.render(batch);
        for (SceneNode child : children) {
            child.render(batch);
        }
    }

    @Override
    public void renderOverlay(SpriteBatch2 batch) {
        super.renderOverlay(batch);
        for (SceneNode child : children) {
            child.renderOverlay(batch);
        }
    }
}
