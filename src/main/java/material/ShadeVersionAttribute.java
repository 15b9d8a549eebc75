/*
 * An IntSource under its own registered shadeVersion id, whose copy keeps this class rather than
 * plain IntSource.
 */
package material;

import com.badlogic.gdx.graphics.g3d.Attribute;

public final class ShadeVersionAttribute extends IntSource
{
    public final static long shadeVersionId = register("shadeVersion");


    @Override
    public final Attribute copy()
    {
        return new ShadeVersionAttribute(this.type, this.value);
    }


    public ShadeVersionAttribute(long type, int value)
    {
        super(type, value);
    }
}
