/*
 * Scene node that draws a string with a font. setText measures the string, stores the result as
 * both the node size and a text offset, then refreshes the layout.
 */
package app.scene.node;

import app.cache.ResourceCache;
import app.render4.SpriteBatch2;
import font.Font;
import layout.LayoutBase;
import app.math.vector.Vector22;

/**
 * A scene node that renders text using a font.
 */
public final class TextNode extends SceneNode {

	public final Vector22 textOffset;
	public final Font font;
	public float scale;
	public String text;

	public TextNode(LayoutBase parent, Font font) {
		this(parent, font, "Text");
	}

	public TextNode(LayoutBase parent, Font font, String text) {
		super(parent);
		this.textOffset = new Vector22(0.0f, 0.0f);
		this.scale = 1.0f;
		// text starts empty before setText runs; the two-argument constructor passes "Text".
		this.text = "";
		this.font = font;
		this.setText(text);
	}

	@Override
	public final void bind(ResourceCache resources) {
	}

	@Override
	public final void drawContent(SpriteBatch2 batch) {
		font.setScale(scale);
		// Draws at the absolute position shifted by the measured height held in textOffset.y.
		// scale is only applied to the font here, and setText measures with whatever scale the
		// font has at that moment.
		batch.drawText(font, text, absolutePosition.x, absolutePosition.y + textOffset.y);
	}

	@Override
	public final void drawOverlay(SpriteBatch2 batch) { }

	public final void setText(String content) {
		this.text = content;
		float[] dims = font.measure(content);
		this.size.x = dims[0];
		this.size.y = dims[1];
		// textOffset mirrors the measured width and height, but only its y is read when drawing.
		this.textOffset.x = dims[0];
		this.textOffset.y = dims[1];
		this.refresh();
	}

}
