/*
 * Renders a polyline as a non-physical, non-selectable simple object. Each consecutive pair of
 * points becomes one line segment of the given color in a line mesh, and that mesh is registered
 * as the entity. After the build, the line width is set to 20 on the renderer component.
 */
package app.scene4;

import collection.InnerArray;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import ecs.EngineRegistry;
import app.math.vector.Vector32;
import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;
import graphics.Color2;
import graphics.Palette;
import mesh.LineMesh;
import physics.PhysicMode;

public final class LineStripObj extends SimpleObj {

    public LineStripObj(BasicObj basic, Color2 color, InnerArray<Vector32> points) {
        super(basic);
        setName("LineStrip");
        setPhysicMode(PhysicMode.NO_PHYSIC);
        setSelectable(false);

        final LineMesh lineMesh = new LineMesh();

        Vector32 from, to;

        // n points give n-1 segments; with fewer than two points the mesh has no lines.
        for (int i = 0; i < points.size - 1; i++) {
            from = points.get(i);
            to = points.get(i + 1);
            lineMesh.addLine(from.x, from.y, from.z, to.x, to.y, to.z, color);
        }
        EngineRegistry.buildEntity(this, lineMesh);
        // The component under stencilKey is cast to Representation3D and used at once, so it must
        // be present after buildEntity.
        final Representation3D renderer = ((Representation3D) this.getComponent(EnvironmentProgram.stencilKey));
        renderer.sceneShaderKey.lineWidth = 20.0f;
    }

    public static final Color2 DEFAULT_COLOR = Palette.LINE_COLOR;
}
