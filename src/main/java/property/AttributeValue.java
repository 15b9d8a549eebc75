package property;

import material.MaterialUsage;
import scene.node.Property;

/**
 * Property view over one material attribute: the usage it stands for, and a link that copies the
 * other property's current value once. Subclasses read and write the attribute's value.
 */
public abstract class AttributeValue<T, S> implements Property<T> {
    public final MaterialUsage usage;
    public final S attribute;

    protected AttributeValue(MaterialUsage usage, S attribute) {
        this.usage = usage;
        this.attribute = attribute;
    }

    @Override
    public MaterialUsage getSource() {
        return this.usage;
    }

    @Override
    public void link(Property<T> link) {
        setValue(link.getValue());
    }
}
