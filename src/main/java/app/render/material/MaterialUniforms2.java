package app.render.material;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.ModeSwitchPass;
import app.render.shader.RenderableFilter;
import material.FloatSource;
import material.TextureSource;

/**
 * Uniform filters paired with the setters that upload them. MaterialShaderConfigurator registers
 * each filter with its matching setter.
 */
public final class MaterialUniforms2 {
	public static final RenderableFilter specularColor = new RenderableFilter("u_specularColor", ColorAttribute.Specular);
	public static final RenderableFilter specularCoeff = new RenderableFilter("u_specularCoeff", FloatSource.specularCoeffId);
	public static final RenderableFilter specularTexture = new RenderableFilter("u_specularTexture", TextureAttribute.Specular);
	/**
	 * Keyed on the same attribute as specularTexture, so the texture and its UV transform come and
	 * go together.
	 */
	public static final RenderableFilter specularUVTransform = new RenderableFilter("u_specularUVTransform", TextureAttribute.Specular);
	public static final RenderableFilter reflectionColor = new RenderableFilter("u_reflectionColor", ColorAttribute.Reflection);
	public static final RenderableFilter reflectionTexture = new RenderableFilter("u_reflectionTexture", TextureAttribute.Reflection);
	/**
	 * Shares the Reflection texture attribute with reflectionTexture, like the specular pair
	 * above.
	 */
	public static final RenderableFilter reflectionUVTransform = new RenderableFilter("u_reflectionUVTransform", TextureAttribute.Reflection);
	public static final RenderableFilter shininess = new RenderableFilter("u_shininess", FloatAttribute.Shininess);
	public static final RenderableFilter shininessTexture = new RenderableFilter("u_shininessTexture", TextureSource.shininessTextureId);
	public static final RenderableFilter shininessUVTransform = new RenderableFilter("u_shininessUVTransform", TextureSource.shininessTextureId);
	public static final RenderableFilter reflectionCubemap = new RenderableFilter("u_reflectionCubeMap", CubemapAttribute.EnvironmentMap);

	public static final ModeSwitchPass specularColorSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// The cast and field read have no null check, so the combined attributes must hold a
			// Specular ColorAttribute whenever this runs.
			shader.set(inputID, ((ColorAttribute)combinedAttributes.get(ColorAttribute.Specular)).color);
		}
	};
	public static final ModeSwitchPass specularCoeffSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// Requires a FloatAttribute under specularCoeffId in the combined attributes.
			shader.set(inputID, ((FloatAttribute)combinedAttributes.get(FloatSource.specularCoeffId)).value);
		}
	};
	public static final ModeSwitchPass specularTextureSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			TextureAttribute a = (TextureAttribute)combinedAttributes.get(TextureAttribute.Specular);
			// The binder returns the texture unit used, and that unit index is the sampler value.
			// With no attribute nothing is set, and the uniform keeps its previous value.
			if (a != null) shader.set(inputID, shader.context.textureBinder.bind(a.textureDescription));
		}
	};
	public static final ModeSwitchPass specularUVSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			TextureAttribute a = (TextureAttribute)combinedAttributes.get(TextureAttribute.Specular);
			// Offset comes first, then scale, in one four-component value. For example, offset
			// (0.5, 0) with scale (2, 2) uploads (0.5, 0, 2, 2).
			if (a != null) shader.set(inputID, a.offsetU, a.offsetV, a.scaleU, a.scaleV);
		}
	};
	public static final ModeSwitchPass reflectionColorSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// Requires a Reflection ColorAttribute to be present.
			shader.set(inputID, ((ColorAttribute)combinedAttributes.get(ColorAttribute.Reflection)).color);
		}
	};
	public static final ModeSwitchPass reflectionTextureSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			TextureAttribute a = (TextureAttribute)combinedAttributes.get(TextureAttribute.Reflection);
			if (a != null) shader.set(inputID, shader.context.textureBinder.bind(a.textureDescription));
		}
	};
	public static final ModeSwitchPass reflectionUVSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			TextureAttribute a = (TextureAttribute)combinedAttributes.get(TextureAttribute.Reflection);
			if (a != null) shader.set(inputID, a.offsetU, a.offsetV, a.scaleU, a.scaleV);
		}
	};
	public static final ModeSwitchPass shininessSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// Requires a Shininess FloatAttribute to be present.
			shader.set(inputID, ((FloatAttribute)combinedAttributes.get(FloatAttribute.Shininess)).value);
		}
	};
	public static final ModeSwitchPass shininessTextureSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// The value under shininessTextureId is a TextureSource, read here through its
			// TextureAttribute fields. An absent attribute skips the upload.
			TextureAttribute a = (TextureSource)combinedAttributes.get(TextureSource.shininessTextureId);
			if (a != null) shader.set(inputID, shader.context.textureBinder.bind(a.textureDescription));
		}
	};
	public static final ModeSwitchPass shininessUVSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			TextureAttribute a = (TextureSource)combinedAttributes.get(TextureSource.shininessTextureId);
			if (a != null) shader.set(inputID, a.offsetU, a.offsetV, a.scaleU, a.scaleV);
		}
	};
	public static final ModeSwitchPass reflectionCubemapSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// The environment cubemap is bound to a texture unit just like a 2D texture.
			CubemapAttribute a = (CubemapAttribute)combinedAttributes.get(CubemapAttribute.EnvironmentMap);
			if (a != null) shader.set(inputID, shader.context.textureBinder.bind(a.textureDescription));
		}
	};
}
