package shapes;

import app.asset2.AssetGroup;
import app.asset2.AssetKey;
import app.math.vector.Vector32;
import app.render3d.EnvironmentProgram;
import app.util.Alphabet;
import ecs.Entity;
import graphics.Color2;
import math.Matrix42;
import shape.Quad;

/**
 * A flat coloured rectangle lying in the XZ plane, width along x and depth along z, centred on the
 * origin and placed by transform; it faces +Y before the transform.
 */
public final class FloorShape extends EnvironmentProgram.EnvironmentKey {
    public final float width;
    public final float depth;
    public final Matrix42 transform;
    public final Color2 color;

    public FloorShape(float width, float depth, Matrix42 transform, Color2 color) {
        super();
        this.width = width;
        this.depth = depth;
        this.transform = new Matrix42(transform);
        this.color = new Color2(color);
    }

    @Override
    public AssetKey createAsset(Entity entity) {
        final Quad quad = new Quad();
        final float halfWidth = this.width * 0.5f;
        final float halfDepth = this.depth * 0.5f;
        // Counter-clockwise seen from +Y, so the front face points up.
        quad.corners[0] = new Vector32(-halfWidth, 0.0f, -halfDepth).mulMat(this.transform);
        quad.corners[1] = new Vector32(-halfWidth, 0.0f, halfDepth).mulMat(this.transform);
        quad.corners[2] = new Vector32(halfWidth, 0.0f, halfDepth).mulMat(this.transform);
        quad.corners[3] = new Vector32(halfWidth, 0.0f, -halfDepth).mulMat(this.transform);
        quad.normal.cpy(this.transform.transformDirection(new Vector32(Vector32.UNIT_Y))).nor();
        quad.color.set(this.color);
        quad.id = "FloorShape";
        return new AssetGroup(Alphabet.of("FloorShape"), quad);
    }
}
