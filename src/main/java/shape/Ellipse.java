package shape;

import app.math.vector.Vector22;
import app.math.vector.Vector32;
import graphics.Color2;

/**
 * An ellipse outline of full extents dimensions around center, facing normal; angles.x to angles.y
 * is the arc drawn, in degrees.
 */
public final class Ellipse implements ModelPart {
    public final Vector22 dimensions = new Vector22(1.0f, 1.0f);
    public final Vector32 center = new Vector32();
    public final Vector32 normal = new Vector32(0.0f, 1.0f, 0.0f);
    public final Vector22 angles = new Vector22(0.0f, 360.0f);
    public int divisions = 32;
    public final Color2 color = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
}
