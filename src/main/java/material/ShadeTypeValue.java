/*
 * A property view over a ShadeTypeAttribute whose reads and writes go straight to its shadeValue
 * field.
 */
package material;

import scene.node.Property;
import material.GltfMaterial.ShadingModel;
import material.MaterialUsage;

public final class ShadeTypeValue implements Property
{
    public final ShadeTypeAttribute attribute;


    @Override
    public final MaterialUsage getSource()
    {
        return MaterialUsage.UNKNOWN_USAGE;
    }


    @Override
    public final void link(Property property)
    {
        // Copies the other property's current value once; later changes to it do not follow.
        this.attribute.shadeValue = (ShadingModel)(property.getValue());
    }


    @Override
    public void setValue(final Object value)
    {
        this.attribute.shadeValue = ((ShadingModel)value);
    }


    @Override
    public Object getValue()
    {
        return this.attribute.shadeValue;
    }


    public ShadeTypeValue(ShadeTypeAttribute attribute)
    {
        this.attribute = attribute;
    }
}
