/*
 * A libGDX color attribute that also exposes itself as a ColorValue property. Each constructor
 * derives its material usage from the type id through the UsageAttributes table.
 */
package material;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import property.ColorValue;
import scene.node.Property;
import material.MaterialUsage;

public final class ColorSource extends ColorAttribute implements AttributeSource
{
    public final MaterialUsage usage;


    public ColorSource(long type)
    {
        super(type);
        // Type ids with no table entry, such as Fog, get UNKNOWN_USAGE.
        this.usage = UsageAttributes.usageForTypeId(type);
    }


    public ColorSource(long type, Color color)
    {
        super(type, color);
        this.usage = UsageAttributes.usageForTypeId(type);
    }


    public ColorSource(long type, float r, float g, float b, float a)
    {
        super(type, r, g, b, a);
        this.usage = UsageAttributes.usageForTypeId(type);
    }

    @Override
    public final Property asValue()
    {
        return new ColorValue(this.usage, this);
    }

    @Override
    public final Attribute copy()
    {
        return new ColorSource(this.type, this.color);
    }

    @Override
    public final Property asValueFor(MaterialUsage usage)
    {
        // The given usage replaces the stored one only in the returned value; the field keeps its
        // derived usage.
        return new ColorValue(usage, this);
    }
}
