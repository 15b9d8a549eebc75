/*
 * Builds a flat quad of size v by h as a named object with no physics, no physical support and no
 * selection. The vector named width is copied into the quad's offset, while the vector named
 * height sets the object's position after the primitive is built. The color is copied into a fresh
 * Color2 before the primitive is registered.
 */
package app.scene4;

import app.math.vector.Vector32;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import ecs.EngineRegistry;
import graphics.Color2;
import physics.PhysicMode;
import shapes.QuadPrimitive;
import texture.Texture2;

public final class SizedObj extends SimpleObj {

    public float width;
    public float height;
    public Texture2 material;

    public SizedObj(BasicObj basic, Vector32 width, Vector32 height, float v, float h, Color2 color, Texture2 layer, String s) {
        super(basic);
        final Vector32 offset = new Vector32(0, 0, 0);
        final Color2 backup = new Color2();

        // region Configuration Overriding
        setName(s);
        setPhysicMode(PhysicMode.NO_PHYSIC);
        setPhysicalSupport(false);
        setSelectable(false);
        // endregion

        offset.cpy(width);

        // v, h becomes dimension
        // width, height becomes position
        this.width = v;
        this.height = h;

        this.material = layer;


        backup.set(color);

        EngineRegistry.buildEntity(this, new QuadPrimitive(this.width, this.height, offset, backup, this.material, new Vector32(0, 0, 0)));

        this.setPosition(height.x, height.y, height.z, false);
    }

}
