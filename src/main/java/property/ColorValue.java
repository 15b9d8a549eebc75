/*
 * Gives the Color of one ColorSource as a property, reading and writing the attribute's own Color
 * object.
 */
package property;

import com.badlogic.gdx.graphics.Color;
import material.ColorSource;
import material.MaterialUsage;

/**
 * Property view that reads and writes the attribute's color.
 */
public final class ColorValue extends AttributeValue<Color, ColorSource> {
    public ColorValue(MaterialUsage usage, ColorSource attribute) {
        super(usage, attribute);
    }

    @Override
    public Color getValue() {
        // The live Color, not a copy: changing it changes the attribute.
        return this.attribute.color;
    }

    @Override
    public void setValue(final Color value) {
        // Copies the components into the existing Color rather than replacing it, so a Color
        // obtained earlier from getValue still tracks the attribute.
        this.attribute.color.set(value);
    }
}
