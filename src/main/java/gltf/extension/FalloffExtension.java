/*
 * Adds a falloff texture usage to a material when the material's glTF JSON carries one at
 * extensions.INN_falloff.falloffTexture. readTextureUsages walks that path one level at a time and
 * returns without change when any level is missing or not an object. The material loader parses
 * the texture info against the shared texture list. The other two hooks do nothing.
 */
package gltf.extension;

import app.gltf.GltfMaterialLoader;
import material.GltfMaterial;
import texture.GltfTexture;
import material.MaterialUsage;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import collection.InnerArray;

/**
 * Reads the falloff texture of a material.
 */
public final class FalloffExtension implements GltfExtension
{
    // --------------------------------------------------
    // OVERRIDES
    // --------------------------------------------------

    @Override
    public final void applyDefaults(GltfTexture texture)
    {
        // do nothing
    }

    @Override
    public final void readMaterial(JsonObject root, GltfTexture texture)
    {
        // do nothing
    }

    @Override
    public final void readTextureUsages(JsonObject root, InnerArray<GltfTexture> textures, GltfMaterialLoader importer, GltfMaterial material)
    {
        JsonValue2  extension, falloff, falloffTexture;
        extension = root.find("extensions");

        if (extension != null && extension instanceof JsonObject)
        {
            // The lookup key is this class's own name, so changing getExtensionName changes which
            // JSON block is read.
            falloff = extension.asObject().find(getExtensionName());

            if (falloff != null && falloff instanceof JsonObject)
            {
                falloffTexture = falloff.asObject().find("falloffTexture");

                if (falloffTexture != null && falloffTexture instanceof JsonObject)
                {
                    // read falloff property
                    GltfMaterial.TextureProperty falloffTex = new GltfMaterial.TextureProperty(importer.parseTextureInfo(falloffTexture.asObject(), textures));
                    // The property is only stored when all three levels exist as objects; a
                    // material without them keeps its map untouched.
                    material.properties.put(MaterialUsage.FALLOFF_TEXTURE_USAGE, falloffTex);
                }
            }
        }
    }

    @Override
    public final String getExtensionName() {
        return "INN_falloff";
    }
}
