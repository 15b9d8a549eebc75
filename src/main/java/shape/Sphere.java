package shape;

import app.math.vector.Vector22;
import app.math.vector.Vector32;
import graphics.Color2;

/**
 * A sphere or ellipsoid of full extents dimensions; angleRange and uvRange are the U and V sweeps
 * in degrees.
 */
public final class Sphere implements ModelPart {
    public final Vector32 dimensions = new Vector32(1.0f, 1.0f, 1.0f);
    public int divisionsU = 16;
    public int divisionsV = 16;
    public final Vector22 angleRange = new Vector22(0.0f, 360.0f);
    public final Vector22 uvRange = new Vector22(0.0f, 180.0f);
    public final Color2 color = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
}
