/*
 * Registers the PBR uniforms on a shader on top of those the base MaterialUniformRegistrar
 * registers. registerUniforms runs the base registration first and then passes each PbrUniforms
 * filter with its setter to shader.register.
 */
package app.render.material;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import render.shader.uniform.MaterialUniformRegistrar;

public final class PbrUniformRegistry extends MaterialUniformRegistrar {
	/**
	 * Hands the shader and the constant 1 straight to the base class; registerUniforms below uses
	 * the inherited shader field.
	 */
	public PbrUniformRegistry(final InnerBaseShader shader) {
		super(shader, 1);
	}

	@Override public final void registerUniforms() {
		// Runs first so the base registrar's uniforms are on the shader before any PBR ones.
		super.registerUniforms();

		shader.register(PbrUniforms.roughness, PbrUniforms.roughnessSetter);
		shader.register(PbrUniforms.falloffTexture, PbrUniforms.falloffTextureSetter);
		shader.register(PbrUniforms.falloffUVTransform, PbrUniforms.falloffUVSetter);

		// The atlas count, texture and UV transform go in together; nbTextureAtlasSetter uploads
		// 1.0 when no count attribute exists.
		shader.register(PbrUniforms.nbTextureAtlas, PbrUniforms.nbTextureAtlasSetter);
		shader.register(PbrUniforms.atlasTexture, PbrUniforms.atlasTextureSetter);
		shader.register(PbrUniforms.atlasUVTransform, PbrUniforms.atlasUVSetter);

		shader.register(PbrUniforms.metallicRoughnessTexture, PbrUniforms.metallicRoughnessTextureSetter);
		shader.register(PbrUniforms.metallicRoughnessUVTransform, PbrUniforms.metallicRoughnessUVAtlasSetter);
		shader.register(PbrUniforms.metallicRoughnessUVAtlasTransform, PbrUniforms.metallicRoughnessUVSetter);
		shader.register(PbrUniforms.metallic, PbrUniforms.metallicSetter);

		shader.register(PbrUniforms.environmentCoeff, PbrUniforms.environmentSetter);
	}
}
