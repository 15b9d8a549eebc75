package model.convert;

import app.material.NamedMaterial;
import app.texture.TextureLoader;
import material.GltfMaterial;

/**
 * Turns a material of the older shading models (default, Lambert, Phong, velvet) into the
 * attributes of a render material; the shading model picks the shader.
 */
final class LegacyMaterialConverter {

    private LegacyMaterialConverter() {
    }

    static void convert(GltfMaterial material, TextureLoader textures, NamedMaterial target, int gameVersion) {
        PbrMaterialConverter.applyProperties(material, textures, target, gameVersion);
    }
}
