package property;

import material.BlendingSource;
import material.MaterialUsage;
import scene.node.Property;

/**
 * Property view that reads and writes the attribute's opacity.
 */
public final class ColorOpacityValue implements Property<Float> {
    public final MaterialUsage usage;
    public final BlendingSource attribute;

    public ColorOpacityValue(MaterialUsage usage, BlendingSource attribute) {
        this.usage = usage;
        this.attribute = attribute;
    }

    @Override
    public MaterialUsage getSource() {
        return this.usage;
    }

    /** Copies the other property's current value once. */
    @Override
    public void link(Property<Float> link) {
        setValue(link.getValue());
    }

    @Override
    public Float getValue() {
        return this.attribute.opacity;
    }

    @Override
    public void setValue(final Float value) {
        this.attribute.opacity = value;
    }
}
