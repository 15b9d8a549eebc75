package property;

import material.MaterialUsage;
import material.TextureSource;
import scene.node.Property;
import texture.Texture2;

/**
 * Property view over a texture attribute; its value is the placement of the texture on the part.
 */
public final class TextureValue extends AttributeValue<Property.Placement, TextureSource> implements Property.Placement {

    public TextureValue(MaterialUsage usage, TextureSource attribute) {
        super(usage, attribute);
    }

    @Override
    public Property.Placement getValue() {
        return this;
    }

    @Override
    public void setValue(final Property.Placement value) {
        TextureSource other = ((TextureValue) value).attribute;
        this.attribute.textureDescription.set(other.textureDescription);
        this.attribute.description = other.description;
        this.attribute.offsetU = other.offsetU;
        this.attribute.offsetV = other.offsetV;
        this.attribute.scaleU = other.scaleU;
        this.attribute.scaleV = other.scaleV;
        this.attribute.uvIndex = other.uvIndex;
        this.attribute.placementOffsetU = other.placementOffsetU;
        this.attribute.placementOffsetV = other.placementOffsetV;
        this.attribute.placementScaleU = other.placementScaleU;
        this.attribute.placementScaleV = other.placementScaleV;
    }

    /** The texture's description (its size and dpi). */
    @Override
    public Texture2 getShape() {
        return this.attribute.description;
    }

    /** Scales the texture's placement by x and y (how many times it repeats across the part). */
    @Override
    public void translate(final float x, final float y) {
        this.attribute.scaleU = this.attribute.placementScaleU * x;
        this.attribute.scaleV = this.attribute.placementScaleV * y;
    }
}
