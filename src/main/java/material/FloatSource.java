/*
 * A libGDX float attribute that exposes itself as a FloatValue property. It registers extra float
 * type ids for material parameters and, like the other sources, derives its usage from the type id
 * via UsageAttributes.
 */
package material;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import property.FloatValue;
import scene.node.Property;
import material.MaterialUsage;

public final class FloatSource extends FloatAttribute implements AttributeSource
{
    /**
     * register returns the bit id for an alias, and these ids are what UsageAttributes maps to
     * usages.
     */
    public static final long   diffuseCoeffId        = register("diffuseCoeff");
    public static final long   specularCoeffId       = register("specularCoeff");
    public static final long   roughnessId           = register("roughness");
    public static final long   metallicId            = register("metallic");
    public static final long   textureRotationId     = register("textureRotation");
    public static final long   environmentCoeffId    = register("environment_coeff");
    public final        MaterialUsage usage;


    public FloatSource(long type, float value)
    {
        super(type, value);
        this.usage = UsageAttributes.usageForTypeId(type);
    }


    public FloatSource(long type)
    {
        super(type, 0f);
        this.usage = UsageAttributes.usageForTypeId(type);
    }

    @Override
    public final Property asValue()
    {
        return new FloatValue(this.usage, this);
    }

    @Override
    public final Attribute copy()
    {
        return new FloatSource(this.type, this.value);
    }

    @Override
    public final Property asValueFor(MaterialUsage usage)
    {
        // Only the returned value carries the given usage; the stored one is left unchanged.
        return new FloatValue(usage, this);
    }
}
