/*
 * Describes a colored, optionally textured quad centered on the origin and builds its mesh as a
 * named asset on demand. The constructor stores size, color, texture and the two vectors;
 * createAsset uses backOffset for the mesh normal and chooses a horizontal or upright layout from
 * it. frontOffset supplies the fixed coordinate of the quad's plane, and a given texture is tiled
 * so one repeat spans 500 units.
 */
package shapes;

import app.asset2.AssetGroup;
import app.asset2.AssetKey;
import app.model.loader.ModelHelpers;
import app.render3d.EnvironmentProgram;
import graphics.Color2;
import ecs.Entity;
import app.math.vector.Vector22;
import shape.Quad;
import texture.Texture2;
import texture.TextureRegion2;

public final class QuadPrimitive extends EnvironmentProgram.EnvironmentKey {
    public final Texture2 texture;
    public final float width;
    public final float height;
    /**
     * Holds the quad's color; its alpha also becomes the mesh's blending opacity.
     */
    public final Color2 transform = new Color2(1.0F);
    public final app.math.vector.Vector32 frontOffset = new app.math.vector.Vector32(0, 0, 0);
    public final app.math.vector.Vector32 backOffset = new app.math.vector.Vector32(0, 0, 0);

    public QuadPrimitive(float width, float height, app.math.vector.Vector32 targetNormal, Color2 color, Texture2 texture, app.math.vector.Vector32 normal) {
        super();
        this.width = width;
        this.height = height;
        this.texture = texture;
        transform.set(color);
        backOffset.cpy(targetNormal);
        frontOffset.cpy(normal);
    }


    // Builds a quad lying flat when the normal is UNIT_Y, upright otherwise.
    @Override
    public AssetKey createAsset(Entity entity) {
        Quad.Textured meshBuilder = new Quad.Textured();
        app.math.vector.Vector32 center = new app.math.vector.Vector32(0, 0, 0);
        meshBuilder.normal.cpy(backOffset);
        // With width 1000 and height 500, the corners lie in the XZ plane at x = ±500 and z =
        // ±250, all at height frontOffset.y.
        if (meshBuilder.normal.equals(app.math.vector.Vector32.UNIT_Y)) {
            app.math.vector.Vector32 corner0 = new app.math.vector.Vector32(center);
            corner0.add(-this.width / 2, frontOffset.y, -this.height / 2);
            meshBuilder.positions[0] = corner0;
            app.math.vector.Vector32 corner3 = new app.math.vector.Vector32(center);
            corner3.add(this.width / 2, frontOffset.y, -this.height / 2);
            meshBuilder.positions[3] = corner3;
            app.math.vector.Vector32 corner1 = new app.math.vector.Vector32(center);
            corner1.add(-this.width / 2, frontOffset.y, this.height / 2);
            meshBuilder.positions[1] = corner1;
            app.math.vector.Vector32 corner2 = new app.math.vector.Vector32(center);
            corner2.add(this.width / 2, frontOffset.y, this.height / 2);
            meshBuilder.positions[2] = corner2;
        } else {
            // The upright quad lies in the XY plane at depth frontOffset.z, with corners at x =
            // ±width/2 and y = ±height/2.
            app.math.vector.Vector32 corner0 = new app.math.vector.Vector32(center);
            corner0.add(-this.width / 2, this.height / 2, frontOffset.z);
            meshBuilder.positions[0] = corner0;
            app.math.vector.Vector32 corner3 = new app.math.vector.Vector32(center);
            corner3.add(this.width / 2, this.height / 2, frontOffset.z);
            meshBuilder.positions[3] = corner3;
            app.math.vector.Vector32 corner1 = new app.math.vector.Vector32(center);
            corner1.add(-this.width / 2, -this.height / 2, frontOffset.z);
            meshBuilder.positions[1] = corner1;
            app.math.vector.Vector32 corner2 = new app.math.vector.Vector32(center);
            corner2.add(this.width / 2, -this.height / 2, frontOffset.z);
            meshBuilder.positions[2] = corner2;
        }
        // Each UV index matches its corner: 0 and 1 are the negative-x corners with u = 0, 3 and 2
        // the positive-x corners with u = 1.
        meshBuilder.uvs[0] = new Vector22(0, 0);
        meshBuilder.uvs[3] = new Vector22(1, 0);
        meshBuilder.uvs[1] = new Vector22(0, 1);
        meshBuilder.uvs[2] = new Vector22(1, 1);


        meshBuilder.hasTexCoords = true;
        if (texture != null) {
            Texture2.WrapMode wrapMode = Texture2.WrapMode.REPEAT;
            // REPEAT wrapping is needed so texture coordinates beyond 1 tile instead of clamping.
            texture.setWrap(wrapMode, wrapMode);
            // The texture repeats once every 500 units.
            float xRatio = this.width / 500;
            float yRatio = this.height / 500;
            // A 1000 by 250 quad gets tiling 2 and 0.5, so the 500-pixel region repeats twice
            // across and half a time down.
            meshBuilder.texture = new TextureRegion2(texture, 0, 0, 500, 500);
            meshBuilder.texture.setTiling(xRatio, yRatio, 0, 0);
            meshBuilder.useFullTexture = false;
        }
        meshBuilder.color.set(transform);
        // Opacity is taken from the color's alpha, so a = 0.5 draws the quad half transparent.
        meshBuilder.blendingOpacity = transform.a;
        StringBuilder name = ModelHelpers.newBuilderFrom("Quad_");
        // The asset name is "Quad_" followed by the current time in milliseconds.
        name.append(System.currentTimeMillis());
        return new AssetGroup(name.toString(), meshBuilder);
    }


}
