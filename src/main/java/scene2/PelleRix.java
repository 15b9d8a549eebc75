/*
 * Builds a non-physical, non-selectable floor grid object in one of two forms. The orientation
 * constructor places a large textured quad facing +Y or +Z and attaches gradient-shader parameters
 * to the object's stencil representation. The colour constructor draws a line grid in the given
 * colour, adds two green axis lines through the origin, and sets the line width. Both constructors
 * call EngineRegistry.buildEntity before looking up the stencil representation.
 */
package scene2;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import graphics.Color2;
import graphics.ColorConstants;
import ecs.EngineRegistry;
import app.engine.EngineManager;
import mesh.LineMesh;
import physics.PhysicMode;
import physics.TextureKeys;
import pipeline.RenderPipeline;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import shapes.QuadPrimitive;
import texture.Texture2;
import util.AppUtils;
import app.math.vector.Vector32;
import app.math.vector.Vector22;

/**
 * Floor grid.
 */
public final class PelleRix extends SimpleObj {

    public PelleRix(final Model3D.Orientation orientation, final Vector32 position) {
        super(null);
        setName("PelleRix");
        final Vector32 normal = new Vector32(0, 0, 0);
        final boolean offSetTop;
        switch (orientation) {
        case floor:
        case floor_and_wall:
            // offSetTop is true only when the given y is below -1, and it is read before y is
            // overwritten: y = -3 gives true, y = -1 gives false.
            if (position.y < -1) {
                offSetTop = true;
            } else {
                offSetTop = false;
            }
            normal.cpy(Vector32.UNIT_Y);
            // Fixes y at -0.5 on the caller's own vector, so the caller sees the change.
            position.y = -6 / 12f;
            break;
        case wall:
            offSetTop = false;
            normal.cpy(Vector32.UNIT_Z);
            // Also shifts the caller's vector, moving z forward by 1.
            position.z += 1;
            break;
        default:
            // An unknown orientation is logged, and the constructor continues with a zero normal
            // and offSetTop false.
            AppUtils.logError("[PelleRix] : Error, orientation not recognized");
            offSetTop = false;
        }
        // The quad receives a copy of position, while params.origin below holds the caller's
        // vector itself.
        final QuadPrimitive quad = new QuadPrimitive(25000, 25000, normal, ColorConstants.DEFAULT,
                (Texture2) EngineManager.getConfig().load(TextureKeys.FLOOR_GRID), new Vector32(position));
        // Keeps the grid translucent at alpha 0.4.
        quad.transform.setColor(1, 1, 1, 0.4f);
        EngineRegistry.buildEntity(this, quad);
        final Representation3D representation = (Representation3D) getComponent(EnvironmentProgram.stencilKey);
        final PelleRixParams params = new PelleRixParams();
        params.origin = position;
        params.fadeDistance = 100;
        params.alignedToFloor = offSetTop;
        params.size = new Vector22(50, 50);
        representation.sceneShaderKey = params;
        setPhysicMode(PhysicMode.NO_PHYSIC);
        setPhysicalSupport(false);
        setSelectable(false);
    }

    public PelleRix(final Color2 color2) {
        super(null);
        final Vector32 origin = new Vector32(0, 0, 0);
        final Vector32 end = new Vector32(0, 0, 0);
        final LineMesh lb = new LineMesh();
        final int totalLines = 40;
        // Runs i from 0 to 40 with offset 500*i - 10000 (SIZE/20 per step), giving -10000 to
        // 10000; i = 20 falls at 0 and is skipped, leaving 40 lines along x.
        for (int i = 0; i < totalLines + 1; i++) {
            if (i == (totalLines / 2)) {
                // Ignore the center line
            } else {
                final float part = ((totalLines + 0.0f) / 2.0f);
                final float x = SIZE / part * i - SIZE;
                origin.setValues(-SIZE, 0, x);
                end.setValues(SIZE, 0, x);
                lb.addLine(origin, end, color2);
            }
        }
        // Uses the same 40 offsets, now as x positions, to draw lines running along z.
        for (int i = 0; i < totalLines + 1; i++) {
            if (i == (totalLines / 2)) {
                // Ignore the center line.
            } else {
                final float part = ((totalLines + 0.0f) / 2.0f);
                final float x = SIZE / part * i - SIZE;
                origin.setValues(x, 0, SIZE);
                end.setValues(x, 0, -SIZE);
                lb.addLine(origin, end, color2);
            }
        }

        // The centre lines skipped by both loops are drawn here in GREEN along the x and z axes.
        origin.setValues(-SIZE, 0, 0);
        end.setValues(SIZE, 0, 0);
        lb.addLine(new Vector32(origin), new Vector32(end), GREEN);
        origin.setValues(0, 0, SIZE);
        end.setValues(0, 0, -SIZE);
        lb.addLine(new Vector32(origin), new Vector32(end), GREEN);
        // Registers the lines before the representation is looked up to set its line width to 5.
        EngineRegistry.buildEntity(this, lb);
        ((Representation3D) getComponent(EnvironmentProgram.stencilKey)).sceneShaderKey.lineWidth = 5;
        setPhysicalSupport(false);
        setPhysicMode(PhysicMode.NO_PHYSIC);
        setSelectable(false);
    }

    public static final Color2 WHITE = new Color2(1, 1, 1, 1);

    /**
     * Half extent of the line grid, so each line spans 20000 units.
     */
    private static final float SIZE = 10000;

    public static final Color2 GREEN = new Color2(0.223f, 0.905f, 0.094f, 1);

    /**
     * Gradient-shader settings filled in by the orientation constructor and stored on the stencil
     * representation.
     */
    public static final class PelleRixParams extends RenderPipeline.RenderInfo {

        public PelleRixParams() {
            super(RenderPipeline.ShaderType.GRADIANT_SHADER);
        }

        public float fadeDistance;
        public Vector22 size;
        public Vector32 origin;
        public boolean alignedToFloor;
    }
}
