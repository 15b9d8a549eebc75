/*
 * Stacks children upward with 2-unit gaps, so the last child sits at y 0. Each child is also
 * shifted right by a horizontal offset on a circle whose radius grows with child count and width.
 * getPosition adds the layout offset to computePosition's result.
 */
package app.layout;

import app.math.vector.Vector22;
import layout.LayoutBase;

public final class DiagonalLayout extends AbstractLayout {
	public DiagonalLayout(LayoutBase layoutBase) {
		super(layoutBase);
	}

	@Override public final Vector22 getLineSize(int lineID) { return this.children.get(lineID).size; }

	@Override public final Vector22 getPosition(int lineID) {
		Vector22 position = this.computePosition(lineID);
		position.add(this.offset);
		return position;
	}

	@Override public final Vector22 computePosition(int lineID) {
		float y = 0f;
		for (int i = this.children.size - 1; i > lineID; --i) {
			Vector22 lineSize = this.children.get(i).size;
			y += lineSize.y + 2f;
		}
		float x = this.children.get(lineID).size.x;
		float amplitude = (2f + x) * (this.children.size - 1);
		// Take three children of width 10: amplitude is 24. lineID 0 gives distToX 24 and rx 0.
		// lineID 1 gives 24 - 10/4 = 21.5 and rx of about 10.67. A single child gives amplitude 0
		// and rx 0.
		float distToX = amplitude - lineID * x / (float)(this.children.size + 1);
		// horizontal offset on a circle of radius amplitude
		float rx = (float)Math.sqrt(amplitude * amplitude - distToX * distToX);
		return new Vector22(rx, y);
	}
}
