package app.polygon;

import app.main.DeviceInfo2;
import app.math.vector.Vector22;
import app.render4.Spatial.Movable;
import util.AppUtils;

/**
 * Sizes of the polygon space and a zoom-dependent pixel scale.
 */
public final class ScaleCalculator {

	/**
	 * Size of the polygon coordinate space.
	 */
	public final Vector22 referenceSize = new Vector22(0f, 0f);
	/**
	 * Current size on screen.
	 */
	public final Vector22 currentSize = new Vector22(0f, 0f);

	/**
	 * Pixel ratio.
	 */
	public int scale;

	/**
	 * @param camera Camera whose zoom is used.
	 */
	public final void updateScale(final Movable camera) {
		final float factor = 30 * ((DeviceInfo2) AppUtils.getDeviceInfo()).getDensityBucket().value;
		// The result is truncated to an int. Example: density value 2, angle 1, reference width
		// 1000, current width 500 gives 30 * 2 * 1 * 1000 / 500 = 120.
		scale = (int) (factor * camera.getZoom() * referenceSize.x / currentSize.x);
	}

}
