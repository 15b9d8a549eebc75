/*
 * Base for layouts that only arrange their children. Drawing does nothing here. layoutChildren
 * updates every child's size before it updates any child's absolute position, then runs the base
 * layout pass.
 */
package app.layout;

import app.render4.SpriteBatch2;
import layout.LayoutBase;

public abstract class AbstractLayout extends LayoutBase {
	public AbstractLayout(LayoutBase layoutBase) { super(layoutBase); }
	@Override public final void drawContent(SpriteBatch2 spriteBatch2) {}
	@Override public final void drawOverlay(SpriteBatch2 spriteBatch2) {}

	@Override public final void layoutChildren() {
		// Every size is updated first because the position math in each subclass reads the sizes
		// of sibling children.
		this.children.forEach(child -> child.updateSize());
		this.children.forEach(child -> child.updateAbsolutePosition());
		super.layoutChildren();
	}

	@Override public final void setPosition(float x, float y) {
		this.position.x = x;
		this.position.y = y;
	}
}
