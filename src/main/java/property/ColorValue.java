package property;

import com.badlogic.gdx.graphics.Color;
import material.ColorSource;
import material.MaterialUsage;
import scene.node.Property;

/**
 * Property view that reads and writes the attribute's color.
 */
public final class ColorValue implements Property<Color> {
    public final MaterialUsage usage;
    public final ColorSource attribute;

    public ColorValue(MaterialUsage usage, ColorSource attribute) {
        this.usage = usage;
        this.attribute = attribute;
    }

    @Override
    public MaterialUsage getSource() {
        return this.usage;
    }

    /** Copies the other property's current value once. */
    @Override
    public void link(Property<Color> link) {
        setValue(link.getValue());
    }

    @Override
    public Color getValue() {
        return this.attribute.color;
    }

    @Override
    public void setValue(final Color value) {
        this.attribute.color.set(value);
    }
}
