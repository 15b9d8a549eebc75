/*
 * Links material usages to libGDX attribute type ids and builds fresh attribute sources. typeIdFor
 * fills the idByUsage table lazily and looks up a usage's id; usageForTypeId scans the same table
 * backwards, and every source constructor calls it to derive its usage. Each public factory
 * delegates to a private create method that constructs a new ColorSource, FloatSource, IntSource
 * or TextureSource for one type id, and the presets call these factories by index.
 */
package material;

import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import app.iterable.IterableOps;
import material.MaterialUsage;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import static material.MaterialUsage.*;

public final class UsageAttributes
{
    /**
     * Usage to type id; several usages may share an id, and UNKNOWN_USAGE holds null. EnumMap
     * keeps keys in MaterialUsage declaration order, which decides the reverse lookup.
     */
    public final static EnumMap<MaterialUsage,Long> idByUsage     = new EnumMap<>(MaterialUsage.class);
    /**
     * Keyed by usage with AttributeFactory values, the interface BasePreset and ExtendedPreset
     * implement.
     */
    public final static EnumMap<MaterialUsage,AttributeFactory> factoryByUsage = new EnumMap<>(MaterialUsage.class);


    // The table is filled on the first call.
    public final static Long typeIdFor(final MaterialUsage usage)
    {
        // Filling happens only here. usageForTypeId calls typeIdFor first, so the reverse
        // lookup always sees a filled table.
        if (idByUsage.isEmpty())
        {
            // Built-in libGDX ids and ids registered by the source classes are mixed here; reading
            // a source class's id initializes that class first, so its register calls have run.
            idByUsage.put(DIFFUSE_USAGE, ColorAttribute.Diffuse);
            idByUsage.put(DIFFUSE_COEF_USAGE, FloatSource.diffuseCoeffId);
            idByUsage.put(SPECULAR_USAGE, ColorAttribute.Specular);
            idByUsage.put(SPECULAR_COEF_USAGE, FloatSource.specularCoeffId);
            idByUsage.put(SHININESS_USAGE, FloatAttribute.Shininess);
            // Opacity and blending share BlendingAttribute.Type, so reversing that id yields only
            // whichever of the two comes first in MaterialUsage.
            idByUsage.put(OPACITY_USAGE, BlendingAttribute.Type);
            idByUsage.put(BLENDING_USAGE, BlendingAttribute.Type);
            idByUsage.put(REFLECTION_USAGE, ColorAttribute.Reflection);
            idByUsage.put(DIFFUSE_TEXTURE_USAGE, TextureAttribute.Diffuse);
            idByUsage.put(SPECULAR_TEXTURE_USAGE, TextureAttribute.Specular);
            idByUsage.put(SHININESS_TEXTURE_USAGE, TextureSource.shininessTextureId);
            // Opacity texture uses the registered alphaMask id, unlike ALPHA_MASK_USAGE below,
            // which maps to the float alpha-test attribute.
            idByUsage.put(OPACITY_TEXTURE_USAGE, TextureSource.alphaMaskId);
            idByUsage.put(REFLECTION_TEXTURE_USAGE, TextureAttribute.Reflection);
            idByUsage.put(TEXTURE_ROTATION_USAGE, FloatSource.textureRotationId);
            idByUsage.put(ROUGHNESS_USAGE, FloatSource.roughnessId);
            idByUsage.put(METALLIC_USAGE, FloatSource.metallicId);
            idByUsage.put(METALLIC_ROUGHNESS_TEXTURE_USAGE, TextureSource.metallicRoughnessTextureId);
            idByUsage.put(ATLAS_TEXTURE_USAGE, TextureSource.atlasTextureId);
            idByUsage.put(NB_ATLAS_TEXTURE_USAGE, IntSource.nbTextureAtlasId);
            idByUsage.put(FALLOFF_TEXTURE_USAGE, TextureSource.falloffTextureId);
            idByUsage.put(ENVIRONMENT_COEFF, FloatSource.environmentCoeffId);
            idByUsage.put(AMBIENT_USAGE, ColorAttribute.Ambient);
            idByUsage.put(EMISSIVE_USAGE, ColorAttribute.Emissive);
            idByUsage.put(ALPHA_MASK_USAGE, FloatAttribute.AlphaTest);
            // Double-sided materials are keyed to the cull-face int attribute.
            idByUsage.put(DOUBLE_SIDED_USAGE, IntAttribute.CullFace);
            idByUsage.put(AMBIENT_TEXTURE_USAGE, TextureAttribute.Ambient);
            idByUsage.put(EMISSIVE_TEXTURE_USAGE, TextureAttribute.Emissive);
            idByUsage.put(NORMAL_TEXTURE_USAGE, TextureAttribute.Normal);
            idByUsage.put(BUMP_TEXTURE_USAGE, TextureAttribute.Bump);
            // The null value keeps UNKNOWN_USAGE in the table, so the reverse scan maps a null id
            // to UNKNOWN_USAGE.
            idByUsage.put(UNKNOWN_USAGE, null);
        }

        // Returns null both for UNKNOWN_USAGE and for a usage with no entry.
        return idByUsage.get(usage);
    }


    // Reverse lookup of the table; UNKNOWN_USAGE when no entry has this type id.
    public static MaterialUsage usageForTypeId(final Long typeId)
    {
        // Called only to make sure the table is filled; the argument and result do not matter.
        typeIdFor(UNKNOWN_USAGE);
        // The scan visits entries in MaterialUsage order and takes the first match; for example
        // ColorAttribute.Diffuse matches DIFFUSE_USAGE, while an id absent from the table matches
        // nothing and the null result gives UNKNOWN_USAGE.
        Map.Entry entry = IterableOps.firstMatch( e -> UsageAttributes.valueMatches(typeId,e) , idByUsage.entrySet() );
        return ((entry == null)  ?  UNKNOWN_USAGE  :  (MaterialUsage)entry.getKey());
    }


    private static boolean valueMatches(final Long typeId, Map.Entry entry)
    {
        // Objects.equals compares the boxed ids by value and tolerates the null stored for
        // UNKNOWN_USAGE; comparing Long references with == would fail for ids outside the small
        // cached range.
        return Objects.equals(entry.getValue(), typeId);
    }


    /**
     * Builds a new attribute source per call; implemented by the preset classes.
     */
    public interface AttributeFactory<Output extends AttributeSource>
    {
        public abstract Output create();
    }
    

    private static ColorSource createAmbientColor()
    {
        return new ColorSource(ColorAttribute.Ambient);
    }


    /**
     * The cull-face IntSource starts with IntAttribute's default value, and its usage resolves to
     * DOUBLE_SIDED_USAGE.
     */
    public final static IntSource cullFace()
    {
        return  createCullFace();
    }


    private  static IntSource createNbAtlasTexture()
    {
        // Its usage resolves to NB_ATLAS_TEXTURE_USAGE, held as an int rather than a texture.
        return new IntSource(IntSource.nbTextureAtlasId);
    }


    private static TextureSource createDiffuseTexture()
    {
        // Built with only the type id, so it holds no texture until one is assigned.
        return new TextureSource(TextureAttribute.Diffuse);
    }


    public final static FloatSource shininess()
    {
        return createShininess();
    }


    public final static TextureSource bumpTexture()
    {
        return createBumpTexture();
    }


    public final static FloatSource specularCoeff()
    {
        return  createSpecularCoeff();
    }


    public final static TextureSource normalTexture()
    {
        return createNormalTexture();
    }


    public final static TextureSource atlasTexture()
    {
        return createAtlasTexture();
    }


    public final static TextureSource emissiveTexture()
    {
        return createEmissiveTexture();
    }


    public final static ColorSource ambientColor()
    {
        return createAmbientColor();
    }


    private static FloatSource createTextureRotation()
    {
        // The rotation starts at 0, FloatSource's value when none is given.
        return new FloatSource(FloatSource.textureRotationId);
    }


    private static ColorSource createReflectionColor()
    {
        return new ColorSource(ColorAttribute.Reflection);
    }


    private static TextureSource createEmissiveTexture()
    {
        return  new TextureSource(TextureAttribute.Emissive);
    }


    private static IntSource createCullFace()
    {
        // CullFace is a built-in IntAttribute id, so no extra registration is needed.
        return new IntSource(IntAttribute.CullFace);
    }


    public final static FloatSource environmentCoeff()
    {
        return  createEnvironmentCoeff();
    }


    private static TextureSource createMetallicRoughnessTexture()
    {
        return new TextureSource(TextureSource.metallicRoughnessTextureId);
    }


    private static TextureSource createBumpTexture()
    {
        return  new TextureSource(TextureAttribute.Bump);
    }


    public final static FloatSource diffuseCoeff()
    {
        return createDiffuseCoeff();
    }


    private static TextureSource createShininessTexture()
    {
        return new TextureSource(TextureSource.shininessTextureId);
    }


    public final static TextureSource alphaMaskTexture()
    {
        return createAlphaMaskTexture();
    }


    private static TextureSource createNormalTexture()
    {
        return new TextureSource(TextureAttribute.Normal);
    }


    private static TextureSource createAtlasTexture()
    {
        return new TextureSource(TextureSource.atlasTextureId);
    }


    private static FloatSource createSpecularCoeff()
    {
        return new FloatSource(FloatSource.specularCoeffId);
    }


    public final static ColorSource reflectionColor()
    {
        return  createReflectionColor();
    }


    private static FloatSource createShininess()
    {
        // Uses libGDX's built-in Shininess id, so its usage is SHININESS_USAGE.
        return new FloatSource(FloatAttribute.Shininess);
    }


    public final static ColorSource diffuseColor()
    {
        return createDiffuseColor();
    }


    private static FloatSource createEnvironmentCoeff()
    {
        return new FloatSource(FloatSource.environmentCoeffId);
    }


    public final static TextureSource specularTexture()
    {
        return createSpecularTexture();
    }


    private static FloatSource createRoughness()
    {
        return new FloatSource(FloatSource.roughnessId);
    }


    public final static FloatSource roughness()
    {
        return createRoughness();
    }


    public final static TextureSource ambientTexture()
    {
        return createAmbientTexture();
    }


    private static TextureSource createFalloffTexture()
    {
        // Falloff textures use a registered id that TextureSource adds to TextureAttribute's mask,
        // so the base constructor accepts it.
        return new TextureSource(TextureSource.falloffTextureId);
    }


    private static ColorSource createEmissiveColor()
    {
        return new ColorSource(ColorAttribute.Emissive);
    }


    public final static FloatSource textureRotation()
    {
        return createTextureRotation();
    }


    public final static TextureSource metallicRoughnessTexture()
    {
        return createMetallicRoughnessTexture();
    }


    private static FloatSource createAlphaMask()
    {
        // Alpha mask here is the float alpha-test attribute, starting at 0; compare
        // alphaMaskTexture, which is a texture under the registered alphaMask id.
        return new FloatSource(FloatAttribute.AlphaTest);
    }


    public final static FloatSource alphaMask()
    {
        return createAlphaMask();
    }


    public final static FloatSource metallic()
    {
        return createMetallic();
    }


    private static ColorSource createSpecularColor()
    {
        return  new ColorSource(ColorAttribute.Specular);
    }


    public final static ColorSource specularColor()
    {
        return createSpecularColor();
    }


    public final static IntSource nbAtlasTexture()
    {
        return createNbAtlasTexture();
    }


    private static TextureSource createReflectionTexture()
    {
        return new TextureSource(TextureAttribute.Reflection);
    }


    private static TextureSource createAlphaMaskTexture()
    {
        return new TextureSource(TextureSource.alphaMaskId);
    }


    public final static TextureSource shininessTexture()
    {
        return  createShininessTexture();
    }


    private static TextureSource createAmbientTexture()
    {
        return new TextureSource(TextureAttribute.Ambient);
    }


    public final static TextureSource diffuseTexture()
    {
        return createDiffuseTexture();
    }


    public final static TextureSource falloffTexture()
    {
        return createFalloffTexture();
    }


    public final static TextureSource reflectionTexture()
    {
        return  createReflectionTexture();
    }


    private static FloatSource createDiffuseCoeff()
    {
        return new FloatSource(FloatSource.diffuseCoeffId);
    }


    private static FloatSource createMetallic()
    {
        return new FloatSource(FloatSource.metallicId);
    }


    private static ColorSource createDiffuseColor()
    {
        // For example diffuseColor() builds ColorSource(ColorAttribute.Diffuse); its constructor
        // looks the id up in the table, gets DIFFUSE_USAGE, and asValue then wraps it in a
        // ColorValue for that usage.
        return  new ColorSource(ColorAttribute.Diffuse);
    }


    public final static ColorSource emissiveColor()
    {
        return createEmissiveColor();
    }


    private static TextureSource createSpecularTexture()
    {
        // Built-in libGDX specular texture id, which ExtendedPreset also reaches through its
        // default branch.
        return new TextureSource(TextureAttribute.Specular);
    }
}
