/*
 * Stacks children so the last sits at y 0 and earlier ones rise above it, separated by spacing.
 * Line sizes keep each child's height but take the widest width.
 */
package app.layout;

import app.scene.node.SceneNode;
import app.math.vector.Vector22;
import layout.LayoutBase;

public final class VerticalLayout extends AbstractLayout {
	public float spacing = 2f;

	public VerticalLayout(LayoutBase layoutBase) { super(layoutBase); }

	@Override public final Vector22 getLineSize(int lineID) {
		Vector22 lineSize = this.children.get(lineID).size.copy();
		for (SceneNode l : this.children) lineSize.x = Math.max(lineSize.x, l.size.x);
		return lineSize;
	}

	@Override public final Vector22 getPosition(int lineID) {
		Vector22 position = this.computePosition(lineID);
		position.add(this.offset);
		return position;
	}

	@Override public final Vector22 computePosition(int lineID) {
		float y = 0;
		// Three children of height 10 with spacing 2 put lineID 0 at y = 24.
		for (int i = this.children.size - 1; i > lineID; i--) {
			Vector22 lineSize = this.children.get(i).size;
			y += lineSize.y + spacing;
		}
		return new Vector22(0f, y);
	}
}
