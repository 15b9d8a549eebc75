/*
 * Builds a three-plane pointer scene from code rather than from a model file. Each plane is a
 * textured quad: a floor at y = 0, a shadow plane just above it and an upright front plane. Each
 * quad gets a texture from the resource cache and UVs spanning the whole texture region. The quads
 * are grouped under one asset key, which is resolved to a node through the cache. A "bounce"
 * material is then attached to that node's behavior, and the group key is returned.
 */
package app.scene.finder;

import app.asset2.AssetGroup;
import app.asset2.AssetKey;
import app.asset2.AssetSpec;
import app.util.Alphabet;
import app.cache.ResourceCache;
import app.cache.ResourceModule;
import graphics.Colors;
import app.math.vector.Vector32;
import app.math.vector.Vector22;
import shape.ModelPart;
import shape.Quad;
import app.render3d.EnvironmentProgram;
import texture.Texture2;
import texture.TextureRegion2;
import collection.InnerArray;
import ecs.Entity;
import model.Material2;
import scene.node.Node2;

public final class ViewFinderPointerScene extends EnvironmentProgram.EnvironmentKey {
    public static final AssetSpec POINTER_CIBLE_TEXTURE = AssetSpec.textureAsset("3d/finder/pointer-01-cible.png", true);
    public static final AssetSpec POINTER_MAIN_TEXTURE = AssetSpec.textureAsset("3d/finder/pointer-01-main.png", true);
    public static final AssetSpec POINTER_SHADOW_TEXTURE = AssetSpec.textureAsset("3d/finder/pointer-01-ombre.png", true);

    /**
     * When these are null, the quads use the built-in pointer textures instead.
     */
    public final AssetSpec floorTexture = null;
    public final AssetSpec frontTexture = null;

    @Override public final AssetKey createAsset(Entity entity) {
        ResourceCache resourceCache = entity.requireComponent(ResourceModule.TYPE_ID);
        // Floor is a 1000 by 1000 square centred on the origin in the y = 0 plane, with its normal
        // along +Y.
        Quad.Textured floor = new Quad.Textured();
        floor.id = "plane_floor";
        floor.hasTexCoords = true;
        floor.color.set(Colors.WHITE);
        floor.normal.cpy(Vector32.UNIT_Y);
        floor.positions[0] = new Vector32(-500, 0.0f, -500);
        floor.positions[1] = new Vector32(-500, 0.0f, 500);
        floor.positions[2] = new Vector32(500, 0.0f, 500);
        floor.positions[3] = new Vector32(500, 0.0f, -500);
        // The floor texture takes precedence over the default target texture when it is set.
        if (floorTexture != null) {
            floor.texture = new TextureRegion2(resourceCache.get(Texture2.class, floorTexture));
        } else {
            floor.texture = new TextureRegion2(resourceCache.get(Texture2.class, POINTER_CIBLE_TEXTURE));
        }
        // Corners 0 and 1 take uv2.y and corners 2 and 3 take uv.y, while u alternates uv.x,
        // uv2.x, uv2.x, uv.x. This maps the full region once across the quad's four corners.
        floor.uvs[0] = new Vector22(floor.texture.uv.x, floor.texture.uv2.y);
        floor.uvs[1] = new Vector22(floor.texture.uv2.x, floor.texture.uv2.y);
        floor.uvs[2] = new Vector22(floor.texture.uv2.x, floor.texture.uv.y);
        floor.uvs[3] = new Vector22(floor.texture.uv.x, floor.texture.uv.y);


        Quad.Textured shadow = new Quad.Textured();
        shadow.id = "plane_shadow";
        shadow.color.set(Colors.WHITE);
        // Drawn at 0.6 opacity and one unit above the floor, so it does not lie in the same plane
        // as the floor quad.
        shadow.blendingOpacity = 0.6f;
        shadow.hasTexCoords = true;
        shadow.normal.cpy(Vector32.UNIT_Y);
        shadow.positions[0] = new Vector32(-500, 1.0f, -500);
        shadow.positions[1] = new Vector32(-500, 1.0f, 500);
        shadow.positions[2] = new Vector32(500, 1.0f, 500);
        shadow.positions[3] = new Vector32(500, 1.0f, -500);
        shadow.texture = new TextureRegion2(resourceCache.get(Texture2.class, POINTER_SHADOW_TEXTURE));
        shadow.uvs[0] = new Vector22(shadow.texture.uv.x, shadow.texture.uv2.y);
        shadow.uvs[1] = new Vector22(shadow.texture.uv2.x, shadow.texture.uv2.y);
        shadow.uvs[2] = new Vector22(shadow.texture.uv2.x, shadow.texture.uv.y);
        shadow.uvs[3] = new Vector22(shadow.texture.uv.x, shadow.texture.uv.y);

        // Upright plane in z = 0 spanning x from -500 to 500 and y from 0 to 1000, facing +Z, so
        // its bottom edge sits on the floor.
        Quad.Textured front = new Quad.Textured();
        front.id = "plane_front";
        front.hasTexCoords = true;
        front.color.set(Colors.WHITE);
        front.normal.cpy(new Vector32(0, 0, 1));
        front.positions[0] = new Vector32(-500, 0.0f, 0);
        front.positions[1] = new Vector32(500, 0.0f, 0);
        front.positions[2] = new Vector32(500, 1000.0f, 0);
        front.positions[3] = new Vector32(-500, 1000.0f, 0);
        if (frontTexture != null) {
            front.texture = new TextureRegion2(resourceCache.get(Texture2.class, frontTexture));
        } else {
            front.texture = new TextureRegion2(resourceCache.get(Texture2.class, POINTER_MAIN_TEXTURE));
        }
        front.uvs[0] = new Vector22(front.texture.uv.x, front.texture.uv2.y);
        front.uvs[1] = new Vector22(front.texture.uv2.x, front.texture.uv2.y);
        front.uvs[2] = new Vector22(front.texture.uv2.x, front.texture.uv.y);
        front.uvs[3] = new Vector22(front.texture.uv.x, front.texture.uv.y);

        // Parts are grouped as floor, shadow, front. The front's id "plane_front" is the name the
        // material below targets.
        InnerArray<ModelPart> planes = new InnerArray<>();
        planes.add(floor);
        planes.add(shadow);
        planes.add(front);
        String nodeDefinition = Alphabet.of("ViewFinderPointer");
        AssetKey key = new AssetGroup(nodeDefinition, planes);
        // The node is obtained from the cache using the group key, and that same key is returned
        // at the end.
        Node2 node2 = (Node2) resourceCache.get(Node2.class, key);

        Material2 material = new Material2();
        Material2.MaterialProperties pointerMaterial = new Material2.MaterialProperties();
        // Must equal front.id for these values to apply to the front plane.
        pointerMaterial.name = "plane_front";
        pointerMaterial.diffuse = new InnerArray<>();
        // Three entries: the zero vector at weight 0, (0, 200, 0) at 0.75 (UNIT_Y scaled by 200),
        // and zero again at 1. The value rises along Y and then returns to zero.
        pointerMaterial.diffuse.add(new Material2.WeightedValue<Vector32>(0.00f, new Vector32(0, 0, 0)));
        Vector32 bounceTop = new Vector32(Vector32.UNIT_Y);
        bounceTop.scale(200);
        pointerMaterial.diffuse.add(new Material2.WeightedValue<Vector32>(0.75f, bounceTop));
        pointerMaterial.diffuse.add(new Material2.WeightedValue<Vector32>(1f, new Vector32(0, 0, 0)));

        material.name = "bounce";
        material.attributes.add(pointerMaterial);
        node2.getBehavior().addListener(material);
        // Label repeats the material name, "bounce".
        node2.getBehavior().setLabel("bounce");
        return key;
    }
}
