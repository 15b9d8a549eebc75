package shape;

import app.math.vector.Vector32;
import graphics.Color2;

/** An arrow from start to end, its round shaft made of divisions sides. */
public final class Arrow implements ModelPart {
    public String id;
    public final Vector32 start = new Vector32();
    public final Vector32 end = new Vector32();
    public int divisions = 5;
    public final Color2 color = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
}
