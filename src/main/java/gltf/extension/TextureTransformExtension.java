/*
 * Applies KHR_texture_transform from a texture's extensions onto a GltfTexture. Scale and offset
 * come from two-element arrays, and texCoord is read as an int. Once a transform object is found,
 * the code logs a warning and zeroes the texture's dpi. Rotation is only reported, never applied.
 * The other two hooks do nothing.
 */
package gltf.extension;

import app.gltf.GltfMaterialLoader;
import material.GltfMaterial;
import texture.GltfTexture;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import app.model.loader.ModelHelpers;
import collection.InnerArray;
import util.AppUtils;

/**
 * Reads the scale, offset and texCoord of the KHR_texture_transform extension.
 */
public final class TextureTransformExtension implements GltfExtension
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
        JsonValue2 extension = root.find("extensions");

        if (extension != null)
        {
            JsonValue2 transform = extension.asObject().find(getExtensionName());
            // A missing or non-object entry returns before anything changes, so dpi is kept.
            if(transform == null || !(transform instanceof JsonObject)) return;

            JsonObject transformObj = transform.asObject();
            AppUtils.logError("WARNING : The usage of the Texture Transform extension overwrite the dpi extra");
            // dpi is cleared before any field is read, so even an empty transform object resets
            // it.
            texture.dpi = 0;

            JsonValue2 scale = transformObj.find("scale");
            if(scale != null && scale instanceof JsonArray)
            {
                // Index 0 feeds x and index 1 feeds y; for example, [2, 0.5] gives scale.x = 2 and
                // scale.y = 0.5.
                texture.scale.x = ModelHelpers.readFloat(scale, 0);
                texture.scale.y = ModelHelpers.readFloat(scale, 1);
            }

            JsonValue2 offset = transformObj.find("offset");
            if(offset != null && offset instanceof JsonArray)
            {
                texture.offset.x = ModelHelpers.readFloat(offset, 0);
                texture.offset.y = ModelHelpers.readFloat(offset, 1);
            }

            JsonValue2 rotation = transformObj.find("rotation");
            // A present rotation only triggers a log line; the texture's scale and offset are left
            // as read.
            if(rotation!=  null)
            {
                AppUtils.logError("WARNING : Texture rotation is not yet supported");
            }

            // The current texCoord is passed as the fallback, so an absent key leaves it
            // unchanged.
            texture.texCoord = transformObj.getInt("texCoord", texture.texCoord);
        }
    }

    @Override
    public final String getExtensionName() {
        return "KHR_texture_transform";
    }
}
