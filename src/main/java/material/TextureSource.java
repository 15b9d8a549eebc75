/*
 * A libGDX texture attribute extended with a usage, an alias, an enabled flag, a texture
 * description and a separate placement offset and scale, exposed as a TextureValue property. It
 * registers five extra texture ids and adds them to TextureAttribute's type mask when the class
 * loads, so the base constructor accepts them. Every constructor sets usage from the type id, and
 * copy goes through the copy constructor so all extra fields carry over.
 */
package material;

import app.gdx.texture.TextureHolder;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import property.TextureValue;
import scene.node.Property;
import scene.node.Property.Placement;
import texture.Texture2;
import material.MaterialUsage;

public final class TextureSource extends TextureAttribute implements AttributeSource<Placement>
{
    public final static  long                   alphaMaskId                = register("alphaMask");
    public final static  long                   falloffTextureId           = register("falloffTexture");
    public final static  long                   metallicRoughnessTextureId = register("metallicRoughnessTexture");
    public final static  long                   shininessTextureId         = register("shininessTexture");
    public final static  long                   atlasTextureId             = register("atlasTexture");
    public final         MaterialUsage          usage;
    /**
     * Registered name of the type id, looked up once in each constructor.
     */
    public final         String                 alias;
    public               boolean                enabled = true;
    public               Texture2      description;
    /**
     * Placement defaults describe no offset and unit scale; they are kept apart from the base
     * class's offsetU, offsetV, scaleU and scaleV.
     */
    public               float                  placementOffsetU = 0f;
    public               float                  placementOffsetV = 0f;
    public               float                  placementScaleU  = 1f;
    public               float                  placementScaleV  = 1f;


    @Override
    public final Property<Placement> asValue()
    {
        return new TextureValue(this.usage,this);
    }


    public TextureSource(long type)
    {
        super(type);
        this.alias = Attribute.getAttributeAlias(type);
        this.usage = UsageAttributes.usageForTypeId(type);
    }


    @Override
    public final Attribute copy()
    {
        return new TextureSource(this);
    }

    @Override
    public final Property<Placement> asValueFor(MaterialUsage usage)
    {
        return new TextureValue(usage,this);
    }


    public TextureSource(long type, Texture texture)
    {
        super(type, texture);
        this.alias = Attribute.getAttributeAlias(type);
        this.usage = UsageAttributes.usageForTypeId(type);
    }


    public TextureSource(long type, TextureRegion textureRegion)
    {
        super(type, textureRegion);
        this.alias = Attribute.getAttributeAlias(type);
        this.usage = UsageAttributes.usageForTypeId(type);
    }


    public TextureSource(long type, TextureHolder TexHolder, float offsetU, float offsetV, float scaleU, float scaleV, int uvIndex)
    {
        // The holder supplies the descriptor passed to the base class and is also stored as
        // description.
        super(type, TexHolder.descriptor, offsetU, offsetV, scaleU, scaleV);
        this.uvIndex     = uvIndex;
        this.alias       = Attribute.getAttributeAlias(type);
        this.description = TexHolder;
        this.usage       = UsageAttributes.usageForTypeId(type);
    }


    public TextureSource(TextureSource source)
    {
        super(source.type, source.textureDescription, source.offsetU, source.offsetV, source.scaleU, source.scaleV);
        this.uvIndex          = source.uvIndex;
        this.alias            = source.alias;
        this.description      = source.description;
        this.enabled          = source.enabled;
        this.placementOffsetU = source.placementOffsetU;
        this.placementOffsetV = source.placementOffsetV;
        this.placementScaleU  = source.placementScaleU;
        this.placementScaleV  = source.placementScaleV;
        // Usage is derived again from the copied type rather than read from source, giving the
        // same result since the table is fixed once filled.
        this.usage               = UsageAttributes.usageForTypeId(type);
    }


    // Registers the extra texture types as valid TextureAttribute types.
    static
    {
        // Runs after the id fields above, in textual order, so they already hold their registered
        // bits; without this the base constructor rejects these ids as unsupported texture types.
        Mask = (TextureSource.alphaMaskId | TextureSource.shininessTextureId | TextureSource.metallicRoughnessTextureId | TextureSource.atlasTextureId | TextureSource.falloffTextureId | Mask);
    };
}
