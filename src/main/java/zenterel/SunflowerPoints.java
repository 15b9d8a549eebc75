/*
 * Produces 1024 points inside a disc of the given radius. Each step turns by the golden angle, and
 * the distance from the centre grows with the square root of the index, which spreads the points
 * evenly by area.
 */
package zenterel;

import linear.MathVector;
import app.math.vector.Vector22;

// Points on a disc laid out along a golden-angle spiral.
public final class SunflowerPoints extends PointSequence {

    public final static double GOLDEN_ANGLE = Math.PI*(3.0f-Math.sqrt(5.0f));

    public final float radius;

    private final static int size = 1024;

    public SunflowerPoints(float radius) {
        this.radius = radius;
    }

    @Override
    public MathVector getPoint(int index) {
        final float a = (float) (index * GOLDEN_ANGLE);
        // For example, index 256 gives radius × sqrt(0.25), which is half the radius, and index
        // 1023 lands just inside the rim.
        final float r = radius*(float) Math.sqrt(((float) index )/size);

        return new Vector22( (float) ( r*Math.cos(a) ), (float) (r*Math.sin(a) ));
    }

    @Override
    public final int size() {
        return size;
    }
}
