package shape;

import app.math.vector.Vector32;
import graphics.Color2;

/** A line segment from start to end. */
public final class StraightLine implements ModelPart {
    public String id;
    public final Vector32 start = new Vector32();
    public final Vector32 end = new Vector32();
    public final Color2 color = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
}
