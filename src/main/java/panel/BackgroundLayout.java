package panel;

import app.math.vector.Vector22;
import app.render4.SpriteBatch2;
import app.scene.node.SceneNode;
import graphics.Color2;
import layout.LayoutBase;

/**
 * A layout that stacks its children top to bottom inside a padded panel, and draws the panel
 * (with an optional drop shadow) behind them.
 */
public final class BackgroundLayout extends LayoutBase {
    /** Padding around the children and gap between them. */
    public float spacing;
    /** Widest the panel gets; 0 for no limit. */
    public float maxWidth;
    public final Panel background = new Panel();

    /** The panel's fill colour (transparent until set) and the alpha of its shadow. */
    public static final class Panel {
        public final Color2 color = new Color2(0f, 0f, 0f, 0f);
        public float shadowAlpha;
        /** How far the shadow falls below and right of the panel. */
        public float shadowOffset = 4f;

        public void setColor(Color2 color) {
            this.color.set(color);
        }
    }

    public BackgroundLayout(LayoutBase parent) {
        super(parent);
    }

    @Override
    public Vector22 getLineSize(int lineID) {
        return this.children.get(lineID).size.copy();
    }

    @Override
    public Vector22 getPosition(int lineID) {
        return computePosition(lineID).add(this.offset);
    }

    @Override
    public Vector22 computePosition(int lineID) {
        // The first child is the top one: the children after it lie below.
        float y = spacing;
        for (int i = this.children.size - 1; i > lineID; i--) {
            y += this.children.get(i).size.y + spacing;
        }
        return new Vector22(spacing, y);
    }

    @Override
    public void layoutChildren() {
        for (SceneNode child : this.children) {
            child.updateSize();
        }
        for (SceneNode child : this.children) {
            child.updateAbsolutePosition();
        }
        super.layoutChildren();
        float width = this.size.x + spacing;
        if (maxWidth > 0f) {
            width = Math.min(width, maxWidth);
        }
        this.size.set(width, this.size.y + spacing);
    }

    @Override
    public void drawContent(SpriteBatch2 batch) {
        final float x = absolutePosition.x;
        final float y = absolutePosition.y;
        batch.enableBlending();
        if (background.shadowAlpha > 0f) {
            batch.setColor(0f, 0f, 0f, background.shadowAlpha);
            batch.fillRect(x + background.shadowOffset, y - background.shadowOffset, size.x, size.y);
        }
        if (background.color.a > 0f) {
            batch.setColor(background.color);
            batch.fillRect(x, y, size.x, size.y);
        }
        batch.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void drawOverlay(SpriteBatch2 batch) {
    }
}
