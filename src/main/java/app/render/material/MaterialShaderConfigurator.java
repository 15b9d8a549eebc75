/*
 * Registers uniforms on the shader it is given. The parent's registration runs first. Then
 * specular, reflection and shininess uniforms are each paired with their setter through
 * shader.register.
 */
package app.render.material;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import render.shader.uniform.MaterialUniformRegistrar;

public final class MaterialShaderConfigurator extends MaterialUniformRegistrar {
	public MaterialShaderConfigurator(InnerBaseShader shader) {
		super(shader, 1);
	}

	@Override public final void registerUniforms() {
		// The parent's uniforms are registered before these material uniforms, following the order
		// of these calls.
		super.registerUniforms();
		// Each of the specular, reflection and shininess groups has a texture uniform and a
		// UV-transform uniform alongside its value uniforms.
		shader.register(MaterialUniforms.specularColor, MaterialUniforms.specularColorSetter);
		shader.register(MaterialUniforms.specularCoeff, MaterialUniforms.specularCoeffSetter);
		shader.register(MaterialUniforms.specularTexture, MaterialUniforms.specularTextureSetter);
		shader.register(MaterialUniforms.specularUVTransform, MaterialUniforms.specularUVSetter);
		shader.register(MaterialUniforms.reflectionColor, MaterialUniforms.reflectionColorSetter);
		shader.register(MaterialUniforms.reflectionTexture, MaterialUniforms.reflectionTextureSetter);
		// Reflection is the only group with both a 2D texture uniform and a cubemap uniform.
		shader.register(MaterialUniforms.reflectionCubemap, MaterialUniforms.reflectionCubemapSetter);
		shader.register(MaterialUniforms.reflectionUVTransform, MaterialUniforms.reflectionUVSetter);
		shader.register(MaterialUniforms.shininess, MaterialUniforms.shininessSetter);
		shader.register(MaterialUniforms.shininessTexture, MaterialUniforms.shininessTextureSetter);
		shader.register(MaterialUniforms.shininessUVTransform, MaterialUniforms.shininessUVSetter);
	}
}
