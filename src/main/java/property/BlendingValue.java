package property;

import material.BlendingSource;
import material.MaterialUsage;
import scene.node.Property;

/**
 * Property view over whether the attribute blends.
 */
public final class BlendingValue implements Property<Boolean> {
    public final MaterialUsage usage;
    public final BlendingSource attribute;

    public BlendingValue(MaterialUsage usage, BlendingSource attribute) {
        this.usage = usage;
        this.attribute = attribute;
    }

    @Override
    public MaterialUsage getSource() {
        return this.usage;
    }

    /** Copies the other property's current value once. */
    @Override
    public void link(Property<Boolean> link) {
        setValue(link.getValue());
    }

    @Override
    public Boolean getValue() {
        return this.attribute.blended;
    }

    @Override
    public void setValue(final Boolean value) {
        this.attribute.blended = value;
    }
}
