package app.render.material;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import render.shader.uniform.MaterialUniformRegistrar;

/**
 * Registers every material uniform on the given shader, each filter with the setter that writes
 * its value.
 */
public final class MaterialShaderConfigurator extends MaterialUniformRegistrar {
	public MaterialShaderConfigurator(InnerBaseShader shader) {
		super(shader, 1);
	}

	@Override public final void registerUniforms() {
		// Base registrations run first, and the material uniforms are added after them.
		super.registerUniforms();
		shader.register(MaterialUniforms2.specularColor, MaterialUniforms2.specularColorSetter);
		shader.register(MaterialUniforms2.specularCoeff, MaterialUniforms2.specularCoeffSetter);
		shader.register(MaterialUniforms2.specularTexture, MaterialUniforms2.specularTextureSetter);
		shader.register(MaterialUniforms2.specularUVTransform, MaterialUniforms2.specularUVSetter);
		shader.register(MaterialUniforms2.reflectionColor, MaterialUniforms2.reflectionColorSetter);
		shader.register(MaterialUniforms2.reflectionTexture, MaterialUniforms2.reflectionTextureSetter);
		shader.register(MaterialUniforms2.reflectionCubemap, MaterialUniforms2.reflectionCubemapSetter);
		shader.register(MaterialUniforms2.reflectionUVTransform, MaterialUniforms2.reflectionUVSetter);
		shader.register(MaterialUniforms2.shininess, MaterialUniforms2.shininessSetter);
		shader.register(MaterialUniforms2.shininessTexture, MaterialUniforms2.shininessTextureSetter);
		shader.register(MaterialUniforms2.shininessUVTransform, MaterialUniforms2.shininessUVSetter);
	}
}
