package app.polygon;

import texture.TextureData.Pixels;
import app.map.Overlay;
import app.math.vector.Vector22;
import app.scene4.UpdateDispatcher;
import app.undo.UndoManager;
import app.gdx.texture.PixmapTextureData;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws {@link #transformPoints translated} {@link UndoManager#getPoints()} on {@link
 * #bounds}.
 */
public abstract class PolygonActor extends Actor {

	public final ScaleCalculator bounds;

	public final EarClippingTriangulator triangulator = new EarClippingTriangulator();

	/** Polygon border. */
	public final Overlay overlay;

	/** Updated on {@link Actor#setBounds} and on model changes. */
	public float[] polygonVertices;
	/** Updated on {@link Actor#setBounds} and on model changes. */
	public short[] triangleIndices;

	public final UndoManager model;

	public PolygonActor(final UndoManager model, final ScaleCalculator bounds) {
		this.bounds = bounds;
		// createStyle runs before model is assigned, so an override must not read model (it is
		// still null); bounds is already set.
		overlay = this.createStyle();
		this.model = model;
		model.subscribe(new UpdateDispatcher(this, 9));
	}

	/** @return Style used to draw the polygon. */
	public abstract Overlay createStyle();

	/**
	 * @param flipY whether point y coordinates are mirrored before filling.
	 * @return Black polygon on white, sized to {@link
	 *     #bounds}.{@link ScaleCalculator#referenceSize reference size}.
	 */
	public final Pixels renderPixmap(final boolean flipY) {
		final List<Vector22> points = model.getPoints();
		int width = (int) bounds.referenceSize.x, height = (int) bounds.referenceSize.y;
		final Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		// With fewer than 3 points the result is a plain white pixmap.
		if (points.size() >= 3) {
			final float[] vertices = new float[points.size() * 2];
			for (int i = 0; i < points.size(); i++) {
				final Vector22 point = points.get(i);
				vertices[i * 2] = point.x;
				// fillTriangle below mirrors y again, so the flips cancel. Example: height 100, y
				// 30: with flipY, 70 is stored and the triangle is drawn at 30; without it, it is
				// drawn at 70.
				vertices[i * 2 + 1] = flipY ? height - point.y : point.y;
			}
			final short[] triangles = triangulator.computeTriangles(vertices).toArray();
			pixmap.setColor(Color.BLACK);
			for (int i = 0; i < triangles.length / 3; i++) {
				// Triangle indices count points; doubling one gives the offset of its x in the
				// interleaved array, and +1 gives its y.
				final short first = (short) (triangles[i * 3] * 2),
						second = (short) (triangles[i * 3 + 1] * 2),
						third = (short) (triangles[i * 3 + 2] * 2);
				// Mirrored y values below 0 are clamped to row 0.
				pixmap.fillTriangle(
						(int) vertices[first],
						(int) Math.max(0, height - vertices[first + 1]),
						(int) vertices[second],
						(int) Math.max(0, height - vertices[second + 1]),
						(int) vertices[third],
						(int) Math.max(0, height - vertices[third + 1])
				);
			}
		}
		return new PixmapTextureData(pixmap);
	}

	/**
	 * Draws the filled triangles, the outline and the corner points.
	 */
	@Override
	public final void draw(Batch batch, float parentAlpha) {
		final List<Vector22> points = this.transformPoints(model.getPoints());
		final float[] vertices = this.polygonVertices;
		final short[] indices = this.triangleIndices;
		// Nothing is drawn until setStage has created a renderer.
		if (points.isEmpty() || overlay.renderer == null) return;
		// The batch is ended while the ShapeRenderer draws, because only one of them can be
		// active, and it is restarted at the end.
		batch.end();
		final ShapeRenderer renderer = overlay.renderer;
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setTransformMatrix(batch.getTransformMatrix());
		// The points are relative to the actor, so the renderer is shifted to the actor's
		// position.
		renderer.translate(getX(), getY(), 0f);
		// Blending lets alpha in the overlay colors show the content underneath.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		renderer.begin(ShapeRenderer.ShapeType.Filled);
		final boolean fillTriangles = overlay.getStyle().equals(Overlay.OverlayStyle.FILLED_SHAPE);
		if (fillTriangles && indices != null && vertices != null) {
			renderer.setColor(overlay.fillColor);
			for (int i = 0; i < indices.length / 3; i++) {
				final int first = (short) (indices[i * 3] * 2),
						second = (short) (indices[i * 3 + 1] * 2),
						third = (short) (indices[i * 3 + 2] * 2);
				// Skip indices outside the vertex array.
				if (first < vertices.length && second < vertices.length && third < vertices.length) {
					renderer.triangle(
							vertices[first], vertices[first + 1],
							vertices[second], vertices[second + 1],
							vertices[third], vertices[third + 1]
					);
				}
			}
		}
		renderer.setColor(overlay.lineColor);
		final boolean filled = overlay.getStyle().equals(Overlay.OverlayStyle.FILLED_SHAPE);
		// closed means the last point repeats the first.
		final boolean closed = points.get(0).equals(points.get(points.size() - 1));
		// Without fill, only every other segment is drawn (dashed outline).
		for (int i = 0; i < points.size() - (!filled && closed ? 2 : 1); i++) {
			// Example: 5 points, closed, not filled: the loop runs for i 0 to 2 and draws segments
			// 0–1 and 2–3.
			if (filled || i % 2 == 0) {
				final Vector22 start = points.get(i);
				final Vector22 end = points.get(i + 1);
				renderer.rectLine(start.x, start.y, end.x, end.y, overlay.width);
			}
		}
		renderer.setColor(overlay.accentColor);
		// Points are drawn after the lines, so they appear on top.
		for (final Vector22 point : points) {
			renderer.circle(point.x, point.y, overlay.height);
		}
		renderer.end();
		batch.begin();
	}

	/**
	 * Scale to viewport coordinates.
	 *
	 * @param points relative to {@link ScaleCalculator#referenceSize}
	 * @return absolute on the actor's current width and height
	 */
	public final List<Vector22> transformPoints(final List<Vector22> points) {
		// New vectors are built, so the model's points are never changed.
		final List<Vector22> result = new ArrayList<>(points.size());
		for (final Vector22 point : points) {
			final Vector22 scaled = new Vector22(0f, 0f);
			// Example: x 500, width 250, reference width 1000 gives 125.
			scaled.x = (point.x * getWidth() / bounds.referenceSize.x);
			scaled.y = (point.y * getHeight() / bounds.referenceSize.y);
			result.add(scaled);
		}
		return result;
	}

	/**
	 * Recompute {@link #polygonVertices} and {@link #triangleIndices}.
	 */
	public final void updateTriangles() {
		final List<Vector22> points = transformPoints(model.getPoints());
		// Null arrays make draw skip the fill.
		if (points.size() < 3) {
			this.polygonVertices = null;
			triangleIndices = null;
			return;
		}
		this.polygonVertices = new float[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			final Vector22 point = points.get(i);
			polygonVertices[i * 2] = point.x;
			polygonVertices[i * 2 + 1] = point.y;
		}
		final short[] triangles = triangulator.computeTriangles(polygonVertices).toArray();
		triangleIndices = new short[triangles.length];
		System.arraycopy(triangles, 0, triangleIndices, 0, triangles.length);
	}

	/**
	 * Update triangles after resizing.
	 */
	@Override
	public final void setBounds(final float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
		// The vertices depend on width and height, so they are recomputed on every resize.
		this.updateTriangles();
	}

	/** Recreate the overlay's shape renderer. */
	@Override
	public final void setStage(final Stage stage) {
		super.setStage(stage);
		// Any earlier renderer is disposed before it is replaced. On removal from the stage (null)
		// the renderer is disposed.
		if (stage != null) {
			final ShapeRenderer renderer = overlay.renderer;
			if (renderer != null) renderer.dispose();
			overlay.renderer = new ShapeRenderer();
		} else if (overlay.renderer != null) {
			overlay.renderer.dispose();
			overlay.renderer = null;
		}
	}

	public static void onModelChanged(final PolygonActor polygon, Void data) {
		// The change data is ignored; the triangles are always rebuilt from the model.
		polygon.refresh(data);
	}

	private void refresh(final Void points) {
		this.updateTriangles();
	}

}
