package property;

import material.FloatSource;
import material.MaterialUsage;
import scene.node.Property;

/**
 * Property view that reads and writes the attribute's float value.
 */
public final class FloatValue implements Property<Float> {
    public final MaterialUsage usage;
    public final FloatSource attribute;

    public FloatValue(MaterialUsage usage, FloatSource attribute) {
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
        return this.attribute.value;
    }

    @Override
    public void setValue(final Float value) {
        this.attribute.value = value;
    }
}
