package property;

import material.FloatSource;
import material.MaterialUsage;

/**
 * Property view that reads and writes the attribute's float value.
 */
public final class FloatValue extends AttributeValue<Float, FloatSource> {
    public FloatValue(MaterialUsage usage, FloatSource attribute) {
        super(usage, attribute);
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
