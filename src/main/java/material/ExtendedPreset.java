/*
 * Second set of named presets, each building a fresh material attribute when create is called. A
 * constant's index picks the UsageAttributes factory in create's switch. This set covers
 * attributes BasePreset lacks, with BLENDING present in both.
 */
package material;

import static material.UsageAttributes.*;

public final class ExtendedPreset implements UsageAttributes.AttributeFactory
{
    public static final ExtendedPreset DIFFUSE_COLOR                = new ExtendedPreset(0);
    public static final ExtendedPreset ALPHA_MASK_TEXTURE           = new ExtendedPreset(1);
    public static final ExtendedPreset TEXTURE_ROTATION             = new ExtendedPreset(2);
    public static final ExtendedPreset ROUGHNESS                    = new ExtendedPreset(3);
    public static final ExtendedPreset METALLIC_ROUGHNESS_TEXTURE   = new ExtendedPreset(4);
    public static final ExtendedPreset NB_ATLAS_TEXTURE             = new ExtendedPreset(5);
    public static final ExtendedPreset FALLOFF_TEXTURE              = new ExtendedPreset(6);
    public static final ExtendedPreset EMISSIVE_COLOR               = new ExtendedPreset(7);
    /**
     * Double-sided maps to the cull-face attribute, an IntSource whose usage the table resolves to
     * DOUBLE_SIDED_USAGE.
     */
    public static final ExtendedPreset DOUBLE_SIDED                 = new ExtendedPreset(8);
    public static final ExtendedPreset EMISSIVE_TEXTURE             = new ExtendedPreset(9);
    public static final ExtendedPreset BUMP_TEXTURE                 = new ExtendedPreset(10);
    public static final ExtendedPreset SPECULAR_COEFF               = new ExtendedPreset(11);
    public static final ExtendedPreset BLENDING                     = new ExtendedPreset(12);
    public static final ExtendedPreset REFLECTION_COLOR             = new ExtendedPreset(13);
    public static final ExtendedPreset SPECULAR_TEXTURE             = new ExtendedPreset(14);
    /**
     * Index 14 and any value outside 0 to 13 both reach the default branch and yield a specular
     * texture.
     */
    public final int index;


    // Creates a fresh attribute for this preset.
    @Override
    public final AttributeSource create()
    {
        // For example ROUGHNESS holds 3, so create returns roughness(): a FloatSource with the
        // roughness id, value 0 and ROUGHNESS_USAGE.
        switch (this.index)
        {
            case 0:  return diffuseColor();
            case 1:  return alphaMaskTexture();
            case 2:  return textureRotation();
            case 3:  return roughness();
            case 4:  return metallicRoughnessTexture();
            case 5:  return nbAtlasTexture();
            case 6:  return falloffTexture();
            case 7:  return emissiveColor();
            case 8:  return cullFace();
            case 9:  return emissiveTexture();
            case 10: return bumpTexture();
            case 11: return specularCoeff();
            case 12: return new BlendingSource();
            case 13: return reflectionColor();
            default: return specularTexture();
        }
    }


    public ExtendedPreset(int index)
    {
        this.index = index;
    }
}
