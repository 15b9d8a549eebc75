package app.panel;

import font.Font;
import app.layout.AbstractLayout;
import app.math.vector.Vector22;
import app.scene.node.SceneNode;
import app.scene.node.TextNode;
import layout.LayoutBase;

/**
 * A pane with a title line: the title text comes first, and the nodes added after it are stacked
 * below it, one line each, as wide as the widest line.
 */
public final class TitledNode extends AbstractLayout {
    public final TextNode title;
    public float spacing = 2f;

    public TitledNode(final LayoutBase parent, final Font font, final String title) {
        super(parent);
        this.title = new TextNode(this, font, title);
    }

    @Override
    public Vector22 getLineSize(final int lineID) {
        final Vector22 lineSize = this.children.get(lineID).size.copy();
        for (final SceneNode child : this.children) {
            lineSize.x = Math.max(lineSize.x, child.size.x);
        }
        return lineSize;
    }

    @Override
    public Vector22 getPosition(final int lineID) {
        final Vector22 position = this.computePosition(lineID);
        position.add(this.offset);
        return position;
    }

    /** Line 0 (the title) is at the top: each line sits above the lines that follow it. */
    @Override
    public Vector22 computePosition(final int lineID) {
        float y = 0;
        for (int i = this.children.size - 1; i > lineID; i--) {
            y += this.children.get(i).size.y + spacing;
        }
        return new Vector22(0f, y);
    }
}
