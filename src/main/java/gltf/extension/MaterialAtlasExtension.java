/*
 * Handles a material atlas. applyDefaults gives a texture mirrored-repeat wrapping on both axes.
 * readTextureUsages reads extensions.INN_material_atlas_V1.atlasTexture as a texture info and
 * stores it, together with a material count, on the material. readMaterial does nothing.
 */
package gltf.extension;

import app.gltf.GltfMaterialLoader;
import material.GltfMaterial;
import texture.GltfTexture;
import material.MaterialUsage;
import texture.Texture2;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import collection.InnerArray;

/**
 * Reads the atlas texture of a material and the number of materials it holds.
 */
public final class MaterialAtlasExtension implements GltfExtension
{
    // --------------------------------------------------
    // OVERRIDES
    // --------------------------------------------------

    @Override
    public final void applyDefaults(GltfTexture texture)
    {
        // Atlas textures wrap with mirrored repeat
        texture.wrapS = Texture2.WrapMode.MIRRORED_REPEAT;
        // Both axes are set, so an atlas texture mirrors in S and T alike.
        texture.wrapT = Texture2.WrapMode.MIRRORED_REPEAT;
    }

    @Override
    public final void readTextureUsages(JsonObject root, InnerArray<GltfTexture> textures, GltfMaterialLoader importer, GltfMaterial material)
    {
        JsonValue2  extension, atlasTexture;
        JsonObject  atlas;
        extension = root.find("extensions");

        if (extension != null && extension instanceof JsonObject)
        {
            // The atlas entry is looked up by this class's own name, and it is looked up twice:
            // once to test for null and once to convert.
            atlas = extension.asObject().find(getExtensionName()) != null ? extension.asObject().find(getExtensionName()).asObject() : null;

            if (atlas != null)
            {
                atlasTexture = atlas.find("atlasTexture");

                if (atlasTexture != null && atlasTexture instanceof JsonObject)
                {
                    // read atlasTexture property
                    GltfMaterial.TextureProperty atlasTex = new GltfMaterial.TextureProperty(importer.parseTextureInfo(atlasTexture.asObject(), textures));
                    // The texture and the count are stored together, and only when atlasTexture is
                    // an object, so a material never gets a count without an atlas texture.
                    material.properties.put(MaterialUsage.ATLAS_TEXTURE_USAGE, atlasTex);

                    // read nbMaterial property
                    GltfMaterial.CountProperty nbAtlasTex = new GltfMaterial.CountProperty(atlasTexture.asObject().getInt("nbMaterial", 1));
                    // nbMaterial is read from inside the atlasTexture object, not from the atlas
                    // object, and falls back to 1. For example, atlasTexture {"index":0} stores a
                    // count of 1.
                    material.properties.put(MaterialUsage.NB_ATLAS_TEXTURE_USAGE, nbAtlasTex);
                }
            }
        }
    }

    @Override
    public final void readMaterial(JsonObject root, GltfTexture texture)
    {
        // do nothing
    }

    @Override
    public final String getExtensionName() {
        return "INN_material_atlas_V1";
    }

}
