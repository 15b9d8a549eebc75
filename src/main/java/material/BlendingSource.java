/*
 * A libGDX blending attribute that can be presented as a scene property. Copies keep this
 * subclass, and the property type chosen depends on whether the caller asks for the opacity usage.
 */
package material;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import property.BlendingValue;
import property.ColorOpacityValue;
import scene.node.Property;
import material.MaterialUsage;

public final class BlendingSource extends BlendingAttribute implements AttributeSource
{
    public BlendingSource()
    {
        // Passes null to the copy constructor, so a new instance is blended with GL_SRC_ALPHA/GL_ONE_MINUS_SRC_ALPHA and
        // opacity 1.
        this(null);
    }


    @Override
    public final Property asValueFor(MaterialUsage usage)
    {
        // Only OPACITY_USAGE gets a ColorOpacityValue; every other usage, including
        // BLENDING_USAGE, is wrapped in a BlendingValue.
        return (usage == MaterialUsage.OPACITY_USAGE) ? new ColorOpacityValue(MaterialUsage.OPACITY_USAGE, this) : new BlendingValue(usage, this);
    }


    // The given functions are not used: standard alpha blending (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA) is always applied.
    public BlendingSource(int sourceFunction, int destFunction)
    {
        super(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1.0f);
    }


    @Override
    public BlendingAttribute copy()
    {
        // Overridden so copies made through the attribute API stay BlendingSource and keep their
        // AttributeSource behavior.
        return new BlendingSource(this);
    }


    public BlendingSource(int sourceFunction, int destFunction, float opacity)
    {
        super(true, sourceFunction, destFunction, opacity);
    }


    public BlendingSource(BlendingSource source)
    {
        super((source == null || source.blended), (source == null) ? GL20.GL_SRC_ALPHA : source.sourceFunction, (source == null) ? GL20.GL_ONE_MINUS_SRC_ALPHA : source.destFunction, (source == null) ? 1.0f : source.opacity);
    }


    @Override
    public final Property asValue()
    {
        // Without a usage the attribute is treated as opacity, the same result as
        // asValueFor(OPACITY_USAGE).
        return new ColorOpacityValue(MaterialUsage.OPACITY_USAGE, this);
    }
}
