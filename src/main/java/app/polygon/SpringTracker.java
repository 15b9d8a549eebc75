package app.polygon;

import app.math.vector.Vector22;
import app.math.vector.Vector32;
import app.render4.Spatial.Movable;

/**
 * Translate between polygon space and view space, between user input and
 * screen coordinates.
 */
public final class SpringTracker {

	/**
	 * Area of {@link #camera} in screen coordinates.
	 */
	public final Vector22 minBound = new Vector22(0f, 0f);
	/**
	 * Area of {@link #camera} in screen coordinates.
	 */
	public final Vector22 maxBound = new Vector22(0, 0);
	/**
	 * Position of {@link #camera} without transformations.
	 * @see #reset()
	 */
	public final Vector32 position = new Vector32(0, 0, 0f);

	/**
	 * User focus target.
	 */
	public final Vector22 target = new Vector22(0f, 0f);

	public final Movable camera;
	public final ScaleCalculator size;

	public SpringTracker(final Movable camera, final ScaleCalculator size) {
		this.camera = camera;
		this.size = size;

		// camera and size must be assigned before this, because reset reads both.
		this.reset();
	}

	/** Reset camera. */
	public final void reset() {
		// The zoom is reset to 1 first, so the bounds use zoom 1: (x / zoom - x) / 4 is then 0
		// and the bounds are position ± 0.3 * size.
		camera.setZoom(1.0f);
		camera.update();
		position.cpy(camera.getPosition());

		this.setTarget(size.currentSize.x, size.currentSize.y);
	}

	/**
	 * Transform coordinate to be displayed on viewport.
	 *
	 * @param vector2 Vector in screen coordinates
	 * @return Vector in viewport coordinates
	 */
	public final Vector22 toViewport(final Vector22 vector2) {
		final float zoom = camera.getZoom();
		// Scales the point about target by the zoom. Example: target 100, zoom 0.5, input 60 gives
		// 100 - 0.5 * 40 = 80.
		vector2.x = target.x - zoom * (target.x - vector2.x);
		vector2.y = target.y - zoom * (target.y - vector2.y);
		final Vector32 cam = camera.getPosition();
		// Removes the camera movement since reset, which is measured from the position recorded
		// there.
		vector2.x -= position.x - cam.x;
		vector2.y -= position.y - cam.y;
		// Maps screen units to reference units. The argument is changed in place and is also
		// returned.
		vector2.x = size.referenceSize.x * vector2.x / size.currentSize.x;
		vector2.y = size.referenceSize.y * vector2.y / size.currentSize.y;
		return vector2;
	}

	/** Recompute the camera bounds for a viewport of the given size. */
	public final void setTarget(float x, float y) {
		final float zoom = camera.getZoom();
		// Example: x = 1000, zoom 0.5 gives 0.3 * 1000 * 0.5 = 150 plus (2000 - 1000) / 4 = 250,
		// so the bounds are position ± 400.
		minBound.x = (float) (position.x - x * (double) 0.3f * zoom - (x / zoom - x) / 4f);
		maxBound.x = (float) (position.x + x * (double) 0.3f * zoom + (x / zoom - x) / 4f);
		minBound.y = (float) (position.y - y * (double) 0.3f * zoom - (y / zoom - y) / 4f);
		maxBound.y = (float) (position.y + y * (double) 0.3f * zoom + (y / zoom - y) / 4f);
		this.clampPosition();
	}

	public final void moveTo(final Vector22 vector2) {
		final float zoom = camera.getZoom();
		camera.translate(zoom * vector2.x, zoom * vector2.y);
		this.clampPosition();
	}

	public final void zoomAt(final Vector22 vector2, final int amount) {
		final double max = 1f;
		final double min = 0.2f;
		// "- -amount" adds amount / 1000; the double division keeps the fractions. Example: amount
		// 100 raises the zoom by 0.1. The result is clamped to [0.2, 2.0].
		final float newZoom = (float) Math.max(min, Math.min(max * 2, camera.getZoom() - -amount / 1000d));
		final float adjust = newZoom - camera.getZoom();
		camera.setZoom(newZoom);
		// Copying target leaves the field unchanged; the copy is then overwritten with the zoom
		// point.
		final Vector22 corner = target.cpy();
		corner.set(vector2);
		corner.scl(adjust);
		camera.translate(corner.x, corner.y);
		this.setTarget(size.currentSize.x, size.currentSize.y);
		// The scale depends on the camera angle, so it is recomputed after the angle changes.
		size.updateScale(camera);
	}

	public final void clampPosition() {
		final Vector32 position = camera.getPosition();
		// Keeps the camera inside the bounds set by setTarget.
		position.x = Math.max(minBound.x, Math.min(maxBound.x, position.x));
		position.y = Math.max(minBound.y, Math.min(maxBound.y, position.y));
		camera.setPosition(position);
	}
}
