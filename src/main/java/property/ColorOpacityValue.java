/*
 * Gives the opacity field of one BlendingSource as a Float property; getValue and setValue go
 * straight to that field.
 */
package property;

import material.BlendingSource;
import material.MaterialUsage;

/**
 * Property view that reads and writes the attribute's opacity.
 */
public final class ColorOpacityValue extends AttributeValue<Float, BlendingSource> {
    public ColorOpacityValue(MaterialUsage usage, BlendingSource attribute) {
        super(usage, attribute);
    }

    @Override
    public Float getValue() {
        return this.attribute.opacity;
    }

    @Override
    public void setValue(final Float value) {
        // Stored as given: the value is neither clamped nor checked here.
        this.attribute.opacity = value;
    }
}
