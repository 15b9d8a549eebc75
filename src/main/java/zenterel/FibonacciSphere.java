/*
 * Produces 256 unit-length points. For each index, the azimuth grows by the golden angle, z falls
 * linearly, and the ring radius sqrt(1 − z²) keeps the length at 1.
 */
package zenterel;

import linear.MathVector;
import app.math.vector.Vector32;

// Points on a unit sphere; each call gives a new vector.
public final class FibonacciSphere extends PointSequence {

    public final static double GOLDEN_ANGLE = Math.PI*(3.0f-Math.sqrt(5.0f));

    public final int count;

    public FibonacciSphere() {
        this.count = 256;
    }

    @Override
    public MathVector getPoint(int index) {
        final float a = (float)(index * GOLDEN_ANGLE);
        // Index 0 gives z = 255/256 and index 255 gives z = 0, so z runs from just below 1 down to
        // 0.
        final float z = (float) ((count-1.0f-index) / (float)count);
        final float radius = (float) Math.sqrt(1.0f-z*z);

        return new Vector32(
                (float) (radius*Math.cos(a)),
                z,
                (float) (radius*Math.sin(a)));
    }

    @Override
    public final int size() {
        return count;
    }
}
