/*
 * Lays children out row by row in a fixed two-column grid. getLineSize widens a cell to the widest
 * child in its column and the tallest child in its row. computePosition adds earlier widths and
 * the heights of the rows below, with 5-unit gaps. addChild recomputes rowCount after each
 * insertion.
 */
package app.layout;

import app.scene.node.SceneNode;
import app.math.vector.Vector22;
import layout.LayoutBase;

public final class GridLayout2 extends AbstractLayout {
	public int rowCount = 1;
	public final int columnCount;

	public GridLayout2(LayoutBase layoutBase) {
		super(layoutBase);
		columnCount = 2;
	}

	@Override public final Vector22 getLineSize(int lineID) {
		Vector22 lineSize = this.children.get(lineID).size.copy();
		// hi is the column index and vi the row index; lineID 3 gives column 1, row 1.
		int hi = lineID % this.columnCount;
		int vi = lineID / this.columnCount;

		for (int i = 0; i < rowCount; ++i) {
			if (i * this.columnCount + hi < this.children.size) {
				lineSize.x = Math.max(this.children.get(i * this.columnCount + hi).size.x, lineSize.x);
			}
		}

		for (int i = 0; i < this.columnCount; ++i) {
			if (vi * this.columnCount + i < this.children.size) {
				lineSize.y = Math.max(this.children.get(vi * this.columnCount + i).size.y, lineSize.y);
			}
		}

		return lineSize;
	}

	@Override public final Vector22 getPosition(int lineID) {
		Vector22 position = this.computePosition(lineID);
		position.add(this.offset);
		return position;
	}

	@Override public final Vector22 computePosition(int lineID) {
		float vx = 0;
		float vy = 0;

		int hi = lineID % this.columnCount;
		int vi = lineID / this.columnCount;

		// Column offsets use only first-row widths. For lineID 3, vx is child 0's width + 5.
		for (int i = 0; i < hi; i++) vx += this.children.get(i).size.x + 5f;
		// Rows after vi stack below, so row 0 ends highest. With rowCount 2, lineID 0 adds child
		// 2's height + 5.
		for (int i = rowCount - 1; i > vi; i--) vy += this.children.get(i * this.columnCount).size.y + 5f;

		return new Vector22(vx, vy);
	}

	@Override public final void addChild(SceneNode child) {
		this.children.add(child);
		this.refresh();

		// The result is the ceiling of children per column, so 3 children give ceil(1.5) = 2 rows.
		// It is assigned after refresh returns.
		rowCount = (int) Math.ceil((float) children.size / this.columnCount);
	}
}
