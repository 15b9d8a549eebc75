/*
 * Named presets that each build a new material attribute on demand. Each constant holds an index,
 * and create switches on it to call the matching UsageAttributes factory, so every call returns a
 * separate instance rather than a shared one.
 */
package material;

import static material.UsageAttributes.*;

public final class BasePreset implements UsageAttributes.AttributeFactory
{
    public static final BasePreset SHININESS_TEXTURE  = new BasePreset(0);
    public static final BasePreset REFLECTION_TEXTURE = new BasePreset(1);
    public static final BasePreset ENVIRONMENT_COEFF  = new BasePreset(2);
    public static final BasePreset METALLIC           = new BasePreset(3);
    public static final BasePreset ATLAS_TEXTURE      = new BasePreset(4);
    public static final BasePreset DIFFUSE_COEFF      = new BasePreset(5);
    public static final BasePreset AMBIENT_COLOR      = new BasePreset(6);
    public static final BasePreset ALPHA_MASK         = new BasePreset(7);
    public static final BasePreset AMBIENT_TEXTURE    = new BasePreset(8);
    public static final BasePreset NORMAL_TEXTURE     = new BasePreset(9);
    public static final BasePreset SPECULAR_COLOR     = new BasePreset(10);
    public static final BasePreset SHININESS          = new BasePreset(11);
    public static final BasePreset BLENDING           = new BasePreset(12);
    public static final BasePreset DIFFUSE_TEXTURE    = new BasePreset(13);
    /**
     * Selects the branch in create; index 13 and any value outside 0 to 12 fall to the default
     * branch.
     */
    public final int index;


    // Creates a fresh attribute for this preset.
    @Override
    public final AttributeSource create()
    {
        // For example METALLIC holds 3, so create returns metallic(), a FloatSource with the
        // metallic id and value 0; index 12 builds a BlendingSource directly, as UsageAttributes
        // has no blending factory.
        switch (this.index)
        {
            case 0:  return shininessTexture();
            case 1:  return reflectionTexture();
            case 2:  return environmentCoeff();
            case 3:  return metallic();
            case 4:  return atlasTexture();
            case 5:  return diffuseCoeff();
            case 6:  return ambientColor();
            case 7:  return alphaMask();
            case 8:  return ambientTexture();
            case 9:  return normalTexture();
            case 10: return specularColor();
            case 11: return shininess();
            case 12: return new BlendingSource();
            default: return UsageAttributes.diffuseTexture();
        }
    }


    public BasePreset(int index)
    {
        this.index = index;
    }
}
