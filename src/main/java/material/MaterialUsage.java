package material;

/**
 * What a material property is used for, each with the kind of value it holds. Declaration order
 * matters: UsageAttributes' reverse lookup returns the first usage declared for a shared type id.
 */
public enum MaterialUsage {
    DIFFUSE_USAGE(ValueType.COLOR),
    DIFFUSE_COEF_USAGE(ValueType.FLOAT),
    SPECULAR_USAGE(ValueType.COLOR),
    SPECULAR_COEF_USAGE(ValueType.FLOAT),
    SHININESS_USAGE(ValueType.FLOAT),
    OPACITY_USAGE(ValueType.FLOAT),
    BLENDING_USAGE(ValueType.BLENDING),
    REFLECTION_USAGE(ValueType.COLOR),
    DIFFUSE_TEXTURE_USAGE(ValueType.TEXTURE),
    SPECULAR_TEXTURE_USAGE(ValueType.TEXTURE),
    SHININESS_TEXTURE_USAGE(ValueType.TEXTURE),
    OPACITY_TEXTURE_USAGE(ValueType.TEXTURE),
    REFLECTION_TEXTURE_USAGE(ValueType.TEXTURE),
    TEXTURE_ROTATION_USAGE(ValueType.FLOAT),
    ROUGHNESS_USAGE(ValueType.FLOAT),
    METALLIC_USAGE(ValueType.FLOAT),
    METALLIC_ROUGHNESS_TEXTURE_USAGE(ValueType.TEXTURE),
    ATLAS_TEXTURE_USAGE(ValueType.TEXTURE),
    NB_ATLAS_TEXTURE_USAGE(ValueType.INT),
    FALLOFF_TEXTURE_USAGE(ValueType.TEXTURE),
    ENVIRONMENT_COEFF(ValueType.FLOAT),
    AMBIENT_USAGE(ValueType.COLOR),
    EMISSIVE_USAGE(ValueType.COLOR),
    ALPHA_MASK_USAGE(ValueType.FLOAT),
    DOUBLE_SIDED_USAGE(ValueType.BOOLEAN),
    AMBIENT_TEXTURE_USAGE(ValueType.TEXTURE),
    EMISSIVE_TEXTURE_USAGE(ValueType.TEXTURE),
    NORMAL_TEXTURE_USAGE(ValueType.TEXTURE),
    BUMP_TEXTURE_USAGE(ValueType.TEXTURE),
    UNKNOWN_USAGE(ValueType.UNKNOWN);

    /**
     * The kind of value a usage holds, matching the attribute built for it.
     */
    public enum ValueType {
        COLOR,
        FLOAT,
        INT,
        BOOLEAN,
        BLENDING,
        TEXTURE,
        UNKNOWN
    }

    private final ValueType type;

    MaterialUsage(ValueType type) {
        this.type = type;
    }

    public final ValueType getType() {
        return this.type;
    }
}
