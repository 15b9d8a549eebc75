/*
 * Reads and writes the blended flag of one BlendingSource directly, with no copy in between, so
 * any change made through this view shows at once in that source.
 */
package property;

import material.BlendingSource;
import material.MaterialUsage;

/**
 * Property view over whether the attribute blends.
 */
public final class BlendingValue extends AttributeValue<Boolean, BlendingSource> {
    public BlendingValue(MaterialUsage usage, BlendingSource attribute) {
        super(usage, attribute);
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
