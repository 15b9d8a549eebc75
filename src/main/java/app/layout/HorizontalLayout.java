/*
 * Places children left to right, each starting after the widths of earlier children plus spacing.
 * Line sizes keep a child's own width but take the tallest height among all children.
 */
package app.layout;

import app.scene.node.SceneNode;
import app.math.vector.Vector22;
import layout.LayoutBase;

public final class HorizontalLayout extends AbstractLayout {
	public float spacing = 5f;
	public HorizontalLayout(LayoutBase layoutBase) {
		super(layoutBase);
	}

	@Override public final Vector22 getLineSize(int lineID) {
		Vector22 lineSize = this.children.get(lineID).size.copy();
		for (SceneNode l : this.children) lineSize.y = Math.max(lineSize.y, l.size.y);
		return lineSize;
	}

	@Override public final Vector22 getPosition(int lineID) {
		Vector22 position = this.computePosition(lineID);
		position.add(this.offset);
		return position;
	}

	@Override public final Vector22 computePosition(int lineID) {
		float x = 0f;
		// Only earlier children count. Widths 10 and 20 with spacing 5 put lineID 2 at x = 40.
		for (int i = 0; i < lineID; ++i) {
			Vector22 lineSize = this.children.get(i).size;
			x += lineSize.x + spacing;
		}
		return new Vector22(x, 0f);
	}
}
