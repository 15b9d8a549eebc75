package property;

import material.IntSource;
import material.MaterialUsage;
import scene.node.Property;

/**
 * Property view that reads and writes the attribute's int value.
 */
public final class IntValue implements Property<Integer> {
    public final MaterialUsage usage;
    public final IntSource attribute;

    public IntValue(MaterialUsage usage, IntSource attribute) {
        this.usage = usage;
        this.attribute = attribute;
    }

    @Override
    public MaterialUsage getSource() {
        return this.usage;
    }

    /** Copies the other property's current value once. */
    @Override
    public void link(Property<Integer> link) {
        setValue(link.getValue());
    }

    @Override
    public Integer getValue() {
        return this.attribute.value;
    }

    @Override
    public void setValue(final Integer value) {
        this.attribute.value = value;
    }
}
