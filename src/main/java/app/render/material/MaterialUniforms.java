/*
 * Pairs each standard material input with a shader uniform. Each RenderableFilter constant is
 * built from a uniform name and the attribute key it depends on. Each ModeSwitchPass constant is
 * the matching setter: it looks that key up in the combined attributes and uploads the value
 * through InnerBaseShader.set. A filter and its setter must use the same key; PbrUniformRegistry
 * shows such pairs being passed to shader.register. Texture setters bind the texture and upload
 * the returned unit, UV setters upload offset and scale as four floats, and color and coefficient
 * setters upload the value directly. All constants are static, so every shader that registers them
 * shares the same instances.
 */
package app.render.material;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix3;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.ModeSwitchPass;
import app.render.shader.RenderableFilter;
import material.FloatSource;
import material.TextureSource;

public final class MaterialUniforms {
	/**
	 * Sampler uniform for the diffuse map, keyed on TextureAttribute.Diffuse, the same key that
	 * diffuseTextureSetter, diffuseUVSetter and diffuseUVAtlasSetter look up.
	 */
	public static final RenderableFilter diffuseTexture =
			new RenderableFilter("u_diffuseTexture", TextureAttribute.Diffuse);
	/**
	 * The plain and the atlas UV transforms both depend on the diffuse texture attribute; only the
	 * setter paired with each tells them apart.
	 */
	public static final RenderableFilter diffuseUVTransform =
			new RenderableFilter("u_diffuseUVTransform", TextureAttribute.Diffuse);
	public static final RenderableFilter diffuseUVAtlasTransform =
			new RenderableFilter("u_diffuseUVAtlasTransform", TextureAttribute.Diffuse);
	/**
	 * Keyed on the custom FloatSource.diffuseCoeffId rather than a stock libGDX float type;
	 * diffuseCoeffSetter reads the same id and expects a FloatAttribute there.
	 */
	public static final RenderableFilter diffuseCoeff =
			new RenderableFilter("u_diffuseCoeff", FloatSource.diffuseCoeffId);
	public static final RenderableFilter diffuseColor =
			new RenderableFilter("u_diffuseColor", ColorAttribute.Diffuse);
	/**
	 * Emissive, normal and ambient filters repeat the diffuse pattern with their own libGDX
	 * texture and color keys.
	 */
	public static final RenderableFilter emissiveTexture =
			new RenderableFilter("u_emissiveTexture", TextureAttribute.Emissive);

	public static final RenderableFilter emissiveColor =
			new RenderableFilter("u_emissiveColor", ColorAttribute.Emissive);
	public static final RenderableFilter emissiveUVTransform =
			new RenderableFilter("u_emissiveUVTransform", TextureAttribute.Emissive);
	public static final RenderableFilter emissiveUVAtlasTransform =
			new RenderableFilter("u_emissiveUVAtlasTransform", TextureAttribute.Emissive);
	public static final RenderableFilter normalTexture =
			new RenderableFilter("u_normalTexture", TextureAttribute.Normal);
	public static final RenderableFilter normalUVTransform =
			new RenderableFilter("u_normalUVTransform", TextureAttribute.Normal);
	public static final RenderableFilter normalUVAtlasTransform =
			new RenderableFilter("u_normalUVAtlasTransform", TextureAttribute.Normal);

	/**
	 * The second normal map uses libGDX's Bump slot as its key, so a material's bump texture is
	 * what secondNormalTextureSetter uploads for u_secondNormalTexture.
	 */
	public static final RenderableFilter secondNormalTexture =
			new RenderableFilter("u_secondNormalTexture", TextureAttribute.Bump);
	public static final RenderableFilter secondNormalUVTransform =
			new RenderableFilter("u_secondNormalUVTransform", TextureAttribute.Bump);

	public static final RenderableFilter ambientTexture =
			new RenderableFilter("u_ambientTexture", TextureAttribute.Ambient);
	public static final RenderableFilter ambientUVTransform =
			new RenderableFilter("u_ambientUVTransform", TextureAttribute.Ambient);

	/**
	 * The alpha mask and its UV transform share the custom TextureSource.alphaMaskId key, and
	 * their setters cast what they find there to TextureSource.
	 */
	public static final RenderableFilter alphaMask =
			new RenderableFilter("u_alphaMask", TextureSource.alphaMaskId);
	public static final RenderableFilter alphaMaskUVTransform =
			new RenderableFilter("u_alphaMaskUVTransform", TextureSource.alphaMaskId);
	/**
	 * Keyed on FloatSource.textureRotationId, which tangentRotation below also uses; the angle
	 * stored there is in degrees.
	 */
	public static final RenderableFilter textureRotation =
			new RenderableFilter("u_textureRotation", FloatSource.textureRotationId);

	/**
	 * No null check: the combined attributes must hold a ColorAttribute under Diffuse, or reading
	 * .color on the null result throws NullPointerException.
	 */
	public static final ModeSwitchPass diffuseColorSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			shader.set(uniform,
					((ColorAttribute) combinedAttributes.get(ColorAttribute.Diffuse)).color);
		}
	};

	/**
	 * Both presence and type matter here: a missing attribute throws NullPointerException, and a
	 * non-FloatAttribute under diffuseCoeffId throws ClassCastException.
	 */
	public static final ModeSwitchPass diffuseCoeffSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			shader.set(uniform,
					((FloatAttribute) combinedAttributes.get(FloatSource.diffuseCoeffId)).value);
		}
	};
	/**
	 * Skips the upload when no diffuse texture exists, so the sampler keeps whatever value it last
	 * held on the GPU, as OpenGL uniforms persist between draws.
	 */
	public static final ModeSwitchPass diffuseTextureSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
			if (att != null) {
				// bind returns the texture unit the descriptor landed on; the sampler uniform
				// receives that unit index, not the texture itself.
				shader.set(uniform, shader.context.textureBinder.bind(att.textureDescription));
			}
		}
	};
	public static final ModeSwitchPass diffuseUVSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
			if (att != null) {
				// Uploads one vec4 laid out as offset then scale: a texture region covering the
				// right half of the image has offsetU 0.5, offsetV 0, scaleU 0.5, scaleV 1, giving
				// (0.5, 0, 0.5, 1).
				shader.set(uniform, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};
	/**
	 * Uploads the same four fields as diffuseUVSetter; the difference is the stricter cast below.
	 */
	public static final ModeSwitchPass diffuseUVAtlasSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			// The cast needs a TextureSource under Diffuse; a plain TextureAttribute there makes
			// it throw ClassCastException, while diffuseUVSetter accepts either.
			final TextureSource atlas =
					(TextureSource) combinedAttributes.get(TextureAttribute.Diffuse);
			if (atlas != null) {
				shader.set(uniform, atlas.offsetU, atlas.offsetV, atlas.scaleU, atlas.scaleV);
			}
		}
	};
	/**
	 * Same contract as diffuseColorSetter: ColorAttribute.Emissive must be present or the .color
	 * read throws NullPointerException.
	 */
	public static final ModeSwitchPass emissiveColorSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			shader.set(uniform,
					((ColorAttribute) combinedAttributes.get(ColorAttribute.Emissive)).color);
		}
	};

	/**
	 * Binds the emissive map only when one exists; otherwise nothing is uploaded.
	 */
	public static final ModeSwitchPass emissiveTextureSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
			if (att != null) {
				shader.set(uniform, shader.context.textureBinder.bind(att.textureDescription));
			}
		}
	};
	/**
	 * Emissive offset and scale in the same vec4 layout as diffuseUVSetter.
	 */
	public static final ModeSwitchPass emissiveUVSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
			if (att != null) {
				shader.set(uniform, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};

	/**
	 * Requires a TextureSource under Emissive, otherwise the cast throws ClassCastException.
	 */
	public static final ModeSwitchPass emissiveUVAtlasSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureSource att =
					(TextureSource) combinedAttributes.get(TextureAttribute.Emissive);
			if (att != null) {
				shader.set(uniform, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};
	/**
	 * Binds the normal map and uploads its unit, skipped when the attribute is absent.
	 */
	public static final ModeSwitchPass normalTextureSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
			if (att != null) {
				shader.set(uniform, shader.context.textureBinder.bind(att.textureDescription));
			}
		}
	};
	/**
	 * Normal-map offset and scale as one vec4, skipped when the attribute is absent.
	 */
	public static final ModeSwitchPass normalUVSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
			if (att != null) {
				shader.set(uniform, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};

	/**
	 * Requires a TextureSource under Normal; a plain TextureAttribute there throws
	 * ClassCastException.
	 */
	public static final ModeSwitchPass normalUVAtlasSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureSource att =
					(TextureSource) combinedAttributes.get(TextureAttribute.Normal);
			if (att != null) {
				shader.set(uniform, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};
	/**
	 * Binds whatever texture sits in the Bump slot and feeds it to the second normal map sampler.
	 */
	public static final ModeSwitchPass secondNormalTextureSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			// Unlike the diffuse, emissive and normal texture setters, this one casts to
			// TextureSource, so only TextureSource instances may be stored under Bump.
			final TextureSource att = (TextureSource) combinedAttributes.get(TextureAttribute.Bump);
			if (att != null) {
				shader.set(uniform, shader.context.textureBinder.bind(att.textureDescription));
			}
		}
	};
	public static final ModeSwitchPass secondNormalUVSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			// Same TextureSource requirement as the texture setter above, applied to the Bump
			// offset and scale.
			final TextureSource att = (TextureSource) combinedAttributes.get(TextureAttribute.Bump);
			if (att != null) {
				shader.set(uniform, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};

	/**
	 * Ambient map binding, skipped when absent.
	 */
	public static final ModeSwitchPass ambientTextureSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
			if (att != null) {
				shader.set(uniform, shader.context.textureBinder.bind(att.textureDescription));
			}
		}
	};
	/**
	 * Ambient offset and scale as one vec4, skipped when absent.
	 */
	public static final ModeSwitchPass ambientUVSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
			if (att != null) {
				shader.set(uniform, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};

	public static final ModeSwitchPass alphaMaskTextureSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			// Assigned to a TextureAttribute variable but cast to TextureSource first, so anything
			// else stored under alphaMaskId throws ClassCastException.
			final TextureAttribute centeri =
					(TextureSource) combinedAttributes.get(TextureSource.alphaMaskId);
			if (centeri != null) {
				shader.set(uniform,
						shader.context.textureBinder.bind(centeri.textureDescription));
			}
		}
	};
	public static final ModeSwitchPass alphaMaskUVSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute centeri =
					(TextureSource) combinedAttributes.get(TextureSource.alphaMaskId);
			// Without braces only the single set call is conditional; a missing mask uploads
			// nothing.
			if (centeri != null)
				shader.set(uniform, centeri.offsetU, centeri.offsetV, centeri.scaleU, centeri.scaleV);
		}
	};

	public static final ModeSwitchPass textureRotationSetter = new ModeSwitchPass(1) {
		// One matrix per setter instance, reused by every call; each call overwrites it fully
		// before the upload.
		private final Matrix3 textureTransform = new Matrix3();

		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final FloatAttribute rota = (FloatSource) combinedAttributes.get(FloatSource.textureRotationId);
			if (rota != null) {
				// libGDX's Matrix3.setToRotation takes degrees, so the stored value is used as is:
				// 90 yields a quarter-turn rotation.
				textureTransform.setToRotation(rota.value);
				shader.set(uniform, textureTransform);
			}
		}
	};

	/**
	 * Keyed on the same rotation attribute as textureRotation.
	 */
	public static final RenderableFilter tangentRotation =
			new RenderableFilter("u_tangentRotation", FloatSource.textureRotationId);
	/**
	 * Expects degrees
	 */
	public static final ModeSwitchPass rotationRadiansSetter = new ModeSwitchPass(1) {
		// Reads the same degree value as textureRotationSetter but uploads a single float in
		// radians.
		@Override public void render(
				final InnerBaseShader shader, final int uniform, final Renderable renderable,
				final Attributes combinedAttributes) {
			final FloatAttribute rota = (FloatSource) combinedAttributes.get(FloatSource.textureRotationId);
			if (rota != null) {
				// Math.toRadians multiplies by π/180, so a stored 90 uploads about 1.5708 and 180
				// about 3.1416.
				shader.set(uniform, (float) Math.toRadians(rota.value));
			}
		}
	};

	/**
	 * Specular, reflection and shininess filters follow the name-plus-key pattern; each setter
	 * below reads the same key as its filter.
	 */
	public static final RenderableFilter specularColor = new RenderableFilter("u_specularColor", ColorAttribute.Specular);
	public static final RenderableFilter specularCoeff = new RenderableFilter("u_specularCoeff", FloatSource.specularCoeffId);
	public static final RenderableFilter specularTexture = new RenderableFilter("u_specularTexture", TextureAttribute.Specular);
	public static final RenderableFilter specularUVTransform = new RenderableFilter("u_specularUVTransform", TextureAttribute.Specular);
	public static final RenderableFilter reflectionColor = new RenderableFilter("u_reflectionColor", ColorAttribute.Reflection);
	public static final RenderableFilter reflectionTexture = new RenderableFilter("u_reflectionTexture", TextureAttribute.Reflection);
	public static final RenderableFilter reflectionUVTransform = new RenderableFilter("u_reflectionUVTransform", TextureAttribute.Reflection);
	public static final RenderableFilter shininess = new RenderableFilter("u_shininess", FloatAttribute.Shininess);
	/**
	 * The shininess map and its UV transform use the custom TextureSource.shininessTextureId key
	 * and are cast to TextureSource by their setters.
	 */
	public static final RenderableFilter shininessTexture = new RenderableFilter("u_shininessTexture", TextureSource.shininessTextureId);
	public static final RenderableFilter shininessUVTransform = new RenderableFilter("u_shininessUVTransform", TextureSource.shininessTextureId);
	/**
	 * The cube map is keyed on CubemapAttribute.EnvironmentMap, which reflectionCubemapSetter also
	 * reads.
	 */
	public static final RenderableFilter reflectionCubemap = new RenderableFilter("u_reflectionCubeMap", CubemapAttribute.EnvironmentMap);

	public static final ModeSwitchPass specularColorSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// No null check: ColorAttribute.Specular must be present or .color throws
			// NullPointerException.
			shader.set(inputID, ((ColorAttribute)combinedAttributes.get(ColorAttribute.Specular)).color);
		}
	};
	public static final ModeSwitchPass specularCoeffSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// Requires a FloatAttribute under specularCoeffId; absence throws
			// NullPointerException.
			shader.set(inputID, ((FloatAttribute)combinedAttributes.get(FloatSource.specularCoeffId)).value);
		}
	};
	public static final ModeSwitchPass specularTextureSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			TextureAttribute a = (TextureAttribute)combinedAttributes.get(TextureAttribute.Specular);
			// Binds the specular map and uploads its unit only when one exists.
			if (a != null) shader.set(inputID, shader.context.textureBinder.bind(a.textureDescription));
		}
	};
	public static final ModeSwitchPass specularUVSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			TextureAttribute a = (TextureAttribute)combinedAttributes.get(TextureAttribute.Specular);
			// Specular offset and scale as one vec4, skipped when absent.
			if (a != null) shader.set(inputID, a.offsetU, a.offsetV, a.scaleU, a.scaleV);
		}
	};
	public static final ModeSwitchPass reflectionColorSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// No null check: ColorAttribute.Reflection must be present.
			shader.set(inputID, ((ColorAttribute)combinedAttributes.get(ColorAttribute.Reflection)).color);
		}
	};
	public static final ModeSwitchPass reflectionTextureSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			TextureAttribute a = (TextureAttribute)combinedAttributes.get(TextureAttribute.Reflection);
			// Binds the reflection map only when one exists.
			if (a != null) shader.set(inputID, shader.context.textureBinder.bind(a.textureDescription));
		}
	};
	public static final ModeSwitchPass reflectionUVSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			TextureAttribute a = (TextureAttribute)combinedAttributes.get(TextureAttribute.Reflection);
			// Reflection offset and scale as one vec4, skipped when absent.
			if (a != null) shader.set(inputID, a.offsetU, a.offsetV, a.scaleU, a.scaleV);
		}
	};
	public static final ModeSwitchPass shininessSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// No null check: FloatAttribute.Shininess must be present or .value throws
			// NullPointerException.
			shader.set(inputID, ((FloatAttribute)combinedAttributes.get(FloatAttribute.Shininess)).value);
		}
	};
	public static final ModeSwitchPass shininessTextureSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// The cast requires a TextureSource under shininessTextureId; other TextureAttribute
			// types throw ClassCastException.
			TextureAttribute a = (TextureSource)combinedAttributes.get(TextureSource.shininessTextureId);
			if (a != null) shader.set(inputID, shader.context.textureBinder.bind(a.textureDescription));
		}
	};
	public static final ModeSwitchPass shininessUVSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			// Same TextureSource requirement, applied to the shininess offset and scale.
			TextureAttribute a = (TextureSource)combinedAttributes.get(TextureSource.shininessTextureId);
			if (a != null) shader.set(inputID, a.offsetU, a.offsetV, a.scaleU, a.scaleV);
		}
	};
	public static final ModeSwitchPass reflectionCubemapSetter = new ModeSwitchPass(1) {
		@Override public final void render(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			CubemapAttribute a = (CubemapAttribute)combinedAttributes.get(CubemapAttribute.EnvironmentMap);
			// A CubemapAttribute also carries a texture descriptor, so the cube map is bound
			// through the same binder and uploaded by unit like the 2D maps.
			if (a != null) shader.set(inputID, shader.context.textureBinder.bind(a.textureDescription));
		}
	};
}
