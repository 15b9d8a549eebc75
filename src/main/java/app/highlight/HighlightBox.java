package app.highlight;

import app.asset2.AssetGroup;
import app.asset2.AssetKey;
import app.math.vector.Vector32;
import app.model.loader.ModelHelpers;
import app.render3d.EnvironmentProgram;
import ecs.Entity;
import graphics.Color2;
import math.Matrix42;
import shape.Quad;

/**
 * A flat coloured rectangle marking a box on the floor: width along the box's X axis, depth along
 * its Z axis, placed by the box transform.
 */
public final class HighlightBox extends EnvironmentProgram.EnvironmentKey {
    public final float width;
    public final float depth;
    public final Matrix42 transform;
    public final Color2 color;

    public HighlightBox(float width, float depth, Matrix42 transform, Color2 color) {
        this.width = width;
        this.depth = depth;
        this.transform = transform;
        this.color = color;
    }

    @Override
    public AssetKey createAsset(Entity entity) {
        final Quad quad = new Quad();
        // Corners in the XZ plane around the origin, then moved by the box transform.
        quad.corners[0] = new Vector32(-width / 2, 0f, -depth / 2).mul(transform);
        quad.corners[1] = new Vector32(-width / 2, 0f, depth / 2).mul(transform);
        quad.corners[2] = new Vector32(width / 2, 0f, depth / 2).mul(transform);
        quad.corners[3] = new Vector32(width / 2, 0f, -depth / 2).mul(transform);
        quad.normal.cpy(Vector32.UNIT_Y);
        quad.color.set(color);
        final StringBuilder name = ModelHelpers.newBuilderFrom("HighlightBox_");
        name.append(System.currentTimeMillis());
        return new AssetGroup(name.toString(), quad);
    }
}
