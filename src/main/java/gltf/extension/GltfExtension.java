package gltf.extension;

import app.gltf.GltfMaterialLoader;
import material.GltfMaterial;
import texture.GltfTexture;
import app.json2.JsonObject;
import collection.InnerArray;

/**
 * Implementations look up their data under the "extensions" object by the key from
 * getExtensionName(); hooks with nothing to read do nothing.
 */
public interface GltfExtension
{
    /** Sets the extension's default values on a texture. */
    public void applyDefaults(GltfTexture texture);

    /** Reads the texture usages that the extension adds to a material. */
    public void readTextureUsages(JsonObject root, InnerArray<GltfTexture> textures, GltfMaterialLoader importer, GltfMaterial material);

    /** Reads the extension's properties into a texture. */
    public void readMaterial(JsonObject root, GltfTexture texture);

    /**
     * @return The extension name
     */
    public String getExtensionName();
}
