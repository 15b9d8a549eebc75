/*
 * Declares KHR_draco_mesh_compression by name only. Its texture-default, texture-usage and
 * texture-property hooks all have empty bodies, so a caller holding it gets the name but no data.
 */
package gltf.extension;

import app.gltf.GltfMaterialLoader;
import material.GltfMaterial;
import texture.GltfTexture;
import app.json2.JsonObject;
import collection.InnerArray;

/**
 * Declares the KHR_draco_mesh_compression extension; it reads nothing.
 */
public final class DracoMeshCompressionExtension implements GltfExtension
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
    public final void readTextureUsages(JsonObject root, InnerArray<GltfTexture> textures, GltfMaterialLoader importer, GltfMaterial material)
    {
        // do nothing
    }

    @Override
    public final void readMaterial(JsonObject root, GltfTexture texture)
    {
        // do nothing
    }

    @Override
    public final String getExtensionName()
    {
        // This string is the only value the class supplies to callers.
        return "KHR_draco_mesh_compression";
    }
}
