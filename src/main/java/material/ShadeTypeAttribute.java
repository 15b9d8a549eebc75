/*
 * A custom attribute holding a shading model and exposing it as a ShadeTypeValue property, which
 * reads and writes the mutable shadeValue field directly.
 */
package material;

import com.badlogic.gdx.graphics.g3d.Attribute;
import scene.node.Property;
import material.GltfMaterial.ShadingModel;
import material.MaterialUsage;

public final class ShadeTypeAttribute extends Attribute implements AttributeSource<ShadingModel>
{
    public final static long shadeTypeId = register("shadeType");
    public ShadingModel shadeValue;


    @Override
    public final Property<ShadingModel> asValue()
    {
        return new ShadeTypeValue(this);
    }


    @Override
    public int compareTo(Attribute c)
    {
        // Different types order by the id difference; equal types cast the other attribute and
        // compare shading models by enum order.
        return  (type != c.type)  ?  (int)(type - c.type)  :  this.shadeValue.compareTo(((ShadeTypeAttribute)c).shadeValue);
    }


    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // A null model adds 0, leaving only 953 times the base hash.
        result = 953 * result + (shadeValue == null ? 0 : shadeValue.ordinal());
        return result;
    }



    public ShadeTypeAttribute(ShadingModel value)
    {
        super(shadeTypeId);
        this.shadeValue = value;
    }


    @Override
    public final Attribute copy()
    {
        return new ShadeTypeAttribute(this.shadeValue);
    }

    @Override
    public final Property<ShadingModel> asValueFor(MaterialUsage usage)
    {
        // The usage is ignored; the value always reports UNKNOWN_USAGE.
        return new ShadeTypeValue(this);
    }
}
