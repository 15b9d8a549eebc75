package property;

import material.IntSource;
import material.MaterialUsage;

/**
 * Property view that reads and writes the attribute's int value.
 */
public final class IntValue extends AttributeValue<Integer, IntSource> {
    public IntValue(MaterialUsage usage, IntSource attribute) {
        super(usage, attribute);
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
