/*
 * Supplies physically based rendering inputs in the same filter-plus-setter form as
 * MaterialUniforms. The inputs are roughness, metallic, an environment coefficient, a texture
 * atlas with its entry count, a falloff map and a metallic-roughness map, each keyed on a custom
 * FloatSource, IntSource or TextureSource id. Each setter looks its filter's key up in the
 * combined attributes and uploads a float, a bound texture unit or an offset-and-scale vec4. The
 * falloff uniform names come from TextureBinding.FALLOFF rather than string literals.
 */
package app.render.material;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.ModeSwitchPass;
import app.render.shader.RenderableFilter;
import material.FloatSource;
import material.IntSource;
import material.TextureSource;
import shader2.TextureBinding;

public final class PbrUniforms {

	/**
	 * Read by roughnessSetter, which has no null check, so materials using this uniform must carry
	 * the roughness attribute.
	 */
	public static final RenderableFilter roughness =
			new RenderableFilter("u_roughness", FloatSource.roughnessId);

	public static final RenderableFilter metallic =
			new RenderableFilter("u_metallic", FloatSource.metallicId);

	/*
	Atlas
	 */

	public static final RenderableFilter atlasTexture =
			new RenderableFilter("u_atlasTexture", TextureSource.atlasTextureId);

	/**
	 * Shares atlasTextureId with atlasTexture; atlasUVSetter reads offset and scale from that same
	 * attribute.
	 */
	public static final RenderableFilter atlasUVTransform =
			new RenderableFilter("u_atlasUVTransform", TextureSource.atlasTextureId);

	/*
	Falloff
	 */
	public static final RenderableFilter falloffTexture =
			new RenderableFilter(TextureBinding.FALLOFF.texture.name, TextureSource.falloffTextureId);

	/**
	 * Its name comes from TextureBinding.FALLOFF.transform and the texture's from
	 * TextureBinding.FALLOFF.texture, so both names are defined in one place.
	 */
	public static final RenderableFilter falloffUVTransform =
			new RenderableFilter(TextureBinding.FALLOFF.transform.name, TextureSource.falloffTextureId);

	/*
	Metallic roughness
	 */
	public static final RenderableFilter metallicRoughnessTexture =
			new RenderableFilter("u_metallicRoughnessTexture", TextureSource.metallicRoughnessTextureId);
	/**
	 * This filter and the atlas variant below share metallicRoughnessTextureId and differ only in
	 * uniform name and paired setter.
	 */
	public static final RenderableFilter metallicRoughnessUVTransform =
			new RenderableFilter("u_metallicRoughnessUVTransform", TextureSource.metallicRoughnessTextureId);

	public static final RenderableFilter metallicRoughnessUVAtlasTransform =
			new RenderableFilter("u_metallicRoughnessUVAtlasTransform", TextureSource.metallicRoughnessTextureId);

	/**
	 * Keyed on an IntSource id; its setter turns the integer into a float before upload.
	 */
	public static final RenderableFilter nbTextureAtlas = new RenderableFilter("u_nbTextureAtlas", IntSource.nbTextureAtlasId);

	/*
	Environment
	 */
	public static final RenderableFilter environmentCoeff = new RenderableFilter("u_environmentCoeff", FloatSource.environmentCoeffId);

	/*
	Setters
	 */

	public static final ModeSwitchPass roughnessSetter = new ModeSwitchPass(1) {
		@Override
		public void render(final InnerBaseShader shader, final int index, final Renderable renderable,
			 final Attributes combinedAttributes) {
			// No null check: a missing roughness attribute throws NullPointerException, and a
			// non-FloatAttribute under that id throws ClassCastException.
			shader.set(index, ((FloatAttribute) combinedAttributes.get(FloatSource.roughnessId)).value);
		}
	};

	public static final ModeSwitchPass nbTextureAtlasSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			// The cast requires an IntSource under nbTextureAtlasId.
			final IntAttribute att =
					(IntSource) combinedAttributes.get(IntSource.nbTextureAtlasId);
			if (att != null) {
				// The integer count is uploaded as a float: an atlas of 4 entries uploads 4.0f.
				shader.set(index, (float) att.value);
			} else {
				// Without a count attribute the uniform still receives 1.0f, so it never keeps a
				// count left over from a previous renderable.
				shader.set(index, 1.0f);
			}
		}
	};

	/**
	 * Binds the falloff map and uploads its unit, skipped when absent.
	 */
	public static final ModeSwitchPass falloffTextureSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureSource.falloffTextureId);
			if (att != null) {
				shader.set(index, shader.context.textureBinder.bind(att.textureDescription));
			}
		}
	};

	/**
	 * Falloff offset and scale as one vec4 in offsetU, offsetV, scaleU, scaleV order.
	 */
	public static final ModeSwitchPass falloffUVSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureSource.falloffTextureId);
			if (att != null) {
				shader.set(index, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};

	/**
	 * Binds the atlas texture only when one exists.
	 */
	public static final ModeSwitchPass atlasTextureSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureSource.atlasTextureId);
			if (att != null) {
				shader.set(index, shader.context.textureBinder.bind(att.textureDescription));
			}
		}
	};

	/**
	 * Atlas offset and scale as one vec4, skipped when absent.
	 */
	public static final ModeSwitchPass atlasUVSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureSource.atlasTextureId);
			if (att != null) {
				shader.set(index, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};

	/**
	 * Binds the metallic-roughness map only when one exists.
	 */
	public static final ModeSwitchPass metallicRoughnessTextureSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureSource.metallicRoughnessTextureId);
			if (att != null) {
				shader.set(index, shader.context.textureBinder.bind(att.textureDescription));
			}
		}
	};

	public static final ModeSwitchPass metallicRoughnessUVSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			// Requires a TextureSource under metallicRoughnessTextureId; a plain TextureAttribute
			// there throws ClassCastException.
			final TextureSource att =
					(TextureSource) combinedAttributes.get(TextureSource.metallicRoughnessTextureId);
			if (att != null) {
				shader.set(index, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};

	/**
	 * Uploads the same four fields as metallicRoughnessUVSetter but accepts any TextureAttribute.
	 */
	public static final ModeSwitchPass metallicRoughnessUVAtlasSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			final TextureAttribute att =
					(TextureAttribute) combinedAttributes.get(TextureSource.metallicRoughnessTextureId);
			if (att != null) {
				shader.set(index, att.offsetU, att.offsetV, att.scaleU, att.scaleV);
			}
		}
	};

	public static final ModeSwitchPass metallicSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			// No null check: the metallic attribute must be present or .value throws
			// NullPointerException.
			shader.set(index, ((FloatAttribute) combinedAttributes.get(FloatSource.metallicId)).value);
		}
	};
	public static final ModeSwitchPass environmentSetter = new ModeSwitchPass(1) {
		@Override public void render(
				final InnerBaseShader shader, final int index, final Renderable renderable,
				final Attributes combinedAttributes) {
			final FloatAttribute att =
					(FloatSource) combinedAttributes.get(FloatSource.environmentCoeffId);
			// Skipped when no environment coefficient exists, leaving the uniform at its last
			// uploaded value.
			if (att != null) {
				shader.set(index, att.value);
			}
		}
	};
}
