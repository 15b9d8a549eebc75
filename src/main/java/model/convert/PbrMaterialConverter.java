/*
 * Turns a parsed material into render attributes on a NamedMaterial. The single worker,
 * applyProperties, is also what LegacyMaterialConverter calls, so both shading families share this
 * mapping. Each property is handled by the subclass of its value. Alpha-mode blending is decided
 * only after the loop, because an opacity property has already set the blending. The shading model
 * and version are set last, whatever the properties were.
 */
package model.convert;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;

import java.util.Map;

import app.gdx.texture.TextureHolder;
import app.gltf.MaterialLoader;
import app.material.NamedMaterial;
import app.texture.TextureLoader;
import graphics.Color2;
import material.BlendingSource;
import material.ColorSource;
import material.FloatSource;
import material.GltfMaterial;
import material.IntSource;
import material.MaterialUsage;
import material.ShadeTypeAttribute;
import material.ShadeVersionAttribute;
import material.TextureSource;
import material.UsageAttributes;
import texture.GltfTexture;

/**
 * Turns a metallic-roughness (PBR) material read from a model file into the attributes of a
 * render material. The attribute type of each usage comes from UsageAttributes.
 */
final class PbrMaterialConverter {

    private PbrMaterialConverter() {
    }

    /**
     * Only delegates to applyProperties.
     */
    static void convert(GltfMaterial material, TextureLoader textures, NamedMaterial target, int gameVersion) {
        applyProperties(material, textures, target, gameVersion);
    }

    /**
     * Sets one attribute per property, then the blending of the alpha mode (unless an opacity
     * already set one), the shading model and the version the shaders are chosen by. Textures
     * must already be loaded under their uri.
     */
    static void applyProperties(GltfMaterial material, TextureLoader textures, NamedMaterial target,
                                int gameVersion) {
        for (Map.Entry<MaterialUsage, GltfMaterial.MaterialValue> entry : material.properties.entrySet()) {
            final MaterialUsage usage = entry.getKey();
            final GltfMaterial.MaterialValue value = entry.getValue();
            // A usage with no attribute type id is skipped whole, so even the opacity,
            // double-sided and alpha-mask branches, which don't use the id, are reached only for
            // usages that have one.
            final Long typeId = UsageAttributes.typeIdFor(usage);
            if (typeId == null) {
                continue;
            }
            if (value instanceof GltfMaterial.ColorValue) {
                final Color2 color = ((GltfMaterial.ColorValue) value).value;
                target.set(new ColorSource(typeId, color.r, color.g, color.b, color.a));
            } else if (value instanceof GltfMaterial.FloatValue) {
                final float number = ((GltfMaterial.FloatValue) value).value;
                if (usage == MaterialUsage.OPACITY_USAGE) {
                    // Opacity becomes standard source-alpha blending, with the float as the third
                    // argument. A material with opacity 0.4 gets (SRC_ALPHA, ONE_MINUS_SRC_ALPHA,
                    // 0.4).
                    target.set(new BlendingSource(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, number));
                } else {
                    target.set(new FloatSource(typeId, number));
                }
            } else if (value instanceof GltfMaterial.BooleanProperty) {
                final boolean flag = ((GltfMaterial.BooleanProperty) value).value;
                if (usage == MaterialUsage.DOUBLE_SIDED_USAGE) {
                    // Double-sided turns face culling off (GL_NONE); single-sided culls back
                    // faces.
                    target.set(new IntSource(IntAttribute.CullFace, flag ? GL20.GL_NONE : GL20.GL_BACK));
                } else if (usage == MaterialUsage.ALPHA_MASK_USAGE) {
                    // A set mask flag cuts at half alpha, as glTF's MASK mode does by default.
                    if (flag) {
                        target.set(new FloatSource(FloatAttribute.AlphaTest, 0.5f));
                    }
                }
            } else if (value instanceof GltfMaterial.CountProperty) {
                target.set(new IntSource(typeId, ((GltfMaterial.CountProperty) value).value));
            } else if (value instanceof GltfMaterial.TextureProperty) {
                final GltfTexture texture = ((GltfMaterial.TextureProperty) value).value;
                // The cast needs load to return a TextureHolder for this uri; anything else throws
                // ClassCastException here.
                final TextureHolder holder = (TextureHolder) textures.load(texture.uri);
                holder.setFilter(texture.minFilter, texture.magFilter);
                holder.setWrap(texture.wrapS, texture.wrapT);
                // Offset and scale come from the texture's transform; texCoord picks which UV set
                // samples it.
                target.set(new TextureSource(typeId, holder, texture.offset.x, texture.offset.y,
                        texture.scale.x, texture.scale.y, texture.texCoord));
            }
        }
        if (!material.properties.containsKey(MaterialUsage.OPACITY_USAGE)) {
            if (material.alphaMode == MaterialLoader.AlphaMode.ALPHA_MODE_DEFAULT) {
                // With no opacity property, the default mode is plain alpha blending at full
                // opacity.
                target.set(new BlendingSource(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1.0f));
            } else if (material.alphaMode == MaterialLoader.AlphaMode.ALPHA_MODE_ADD) {
                // Additive: the source, weighted by its alpha, is added to what is already drawn.
                target.set(new BlendingSource(GL20.GL_SRC_ALPHA, GL20.GL_ONE, 1.0f));
            } else if (material.alphaMode == MaterialLoader.AlphaMode.ALPHA_MODE_MULT) {
                // Multiplicative: (DST_COLOR, ZERO) gives source times destination. Any other
                // alpha mode sets no blending.
                target.set(new BlendingSource(GL20.GL_DST_COLOR, GL20.GL_ZERO, 1.0f));
            }
        }
        target.set(new ShadeTypeAttribute(material.shadingModel));
        // gameVersion is stored under shadeVersionId so shaders can be chosen per version.
        target.set(new ShadeVersionAttribute(ShadeVersionAttribute.shadeVersionId, gameVersion));
    }
}
