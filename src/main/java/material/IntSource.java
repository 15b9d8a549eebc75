/*
 * A libGDX int attribute exposed as an IntValue property, with its usage taken from the type id;
 * it is not final, and a subclass keeps its own class through copy.
 */
package material;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import property.IntValue;
import scene.node.Property;
import material.MaterialUsage;

public class IntSource  extends IntAttribute implements AttributeSource
{
    public static final long nbTextureAtlasId = register("nbTextureAtlas");
    public final        MaterialUsage      usage;


    @Override
    public final Property asValue()
    {
        return new IntValue(this.usage,this);
    }

    @Override
    public Attribute copy()
    {
        // Subclasses must override this, as ShadeVersionAttribute does, or their copies come back
        // as plain IntSource.
        return new IntSource(this.type, this.value);
    }

    @Override
    public final Property asValueFor(MaterialUsage usage)
    {
        return new IntValue(usage, this);
    }


    public IntSource(long type)
    {
        super(type);
        this.usage = UsageAttributes.usageForTypeId(type);
    }


    public IntSource(long type, int value)
    {
        super(type, value);
        this.usage = UsageAttributes.usageForTypeId(type);
    }
}
