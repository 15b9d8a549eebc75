/*
 * Maps each of five shading models (DEFAULT, LAMBERT, PHONG, PBR, VELVET) to a provider object.
 * All are created eagerly in the constructor and held in a public, mutable EnumMap.
 */
package app.shader;

import java.util.EnumMap;

import material.GltfMaterial;

public final class ShaderVariants {
    public final EnumMap variantsByModel = new EnumMap(GltfMaterial.ShadingModel.class);

    public ShaderVariants() {
        variantsByModel.put(GltfMaterial.ShadingModel.DEFAULT, new DefaultShaderProvider());
        variantsByModel.put(GltfMaterial.ShadingModel.LAMBERT, new LambertShaderMap());
        variantsByModel.put(GltfMaterial.ShadingModel.PHONG, new PhongShaderMap());
        variantsByModel.put(GltfMaterial.ShadingModel.PBR, new ShaderRegistry());
        variantsByModel.put(GltfMaterial.ShadingModel.VELVET, new VelvetShaderMap());
    }
}
