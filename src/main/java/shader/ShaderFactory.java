/*
 * Maps each of five shading models to a creator that builds its shader. The map is static, so
 * constructing a factory replaces the table that every reader of shadersByType sees.
 */
package shader;

import com.badlogic.gdx.graphics.g3d.Renderable;

import app.render.shader.ShaderSpec;
import app.shader.ShaderRegistry;
import app.shaders.ColorGradeShader;
import material.GltfMaterial;

import java.util.EnumMap;

/**
 * Maps each material shading model to the creator of its shader.
 */
public final class ShaderFactory {
    /**
     * Reassigned by every constructor call and null until the first one.
     */
    public static EnumMap<GltfMaterial.ShadingModel, Creator> shadersByType;
    public final ShaderRegistry depthRenderer = new ShaderRegistry();
    public final ColorGradeShader stencilRenderer = new ColorGradeShader();

    public ShaderFactory() {
        shadersByType = new EnumMap<>(GltfMaterial.ShadingModel.class);

        shadersByType.put(GltfMaterial.ShadingModel.DEFAULT, new DefaultShader2.DefaultProvider());
        shadersByType.put(GltfMaterial.ShadingModel.LAMBERT, new LambertShader.LambertProvider());
        shadersByType.put(GltfMaterial.ShadingModel.PHONG, new PhongShader.PhongFactory());
        shadersByType.put(GltfMaterial.ShadingModel.PBR, new PbrShader.PbrProvider());
        shadersByType.put(GltfMaterial.ShadingModel.VELVET, new VelvetShader.VelvetFactory());
    }

    @FunctionalInterface
    public interface Creator {
        /**
         * Implemented by each shader's nested factory class, for example PhongShader.PhongFactory.
         */
        MaterialShader create(Renderable r, ShaderSpec spec);
    }
}
