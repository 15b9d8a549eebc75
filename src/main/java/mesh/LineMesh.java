package mesh;

import app.asset2.AssetGroup;
import app.asset2.AssetKey;
import app.math.vector.Vector32;
import app.render3d.EnvironmentProgram;
import ecs.Entity;
import graphics.Color2;
import app.util.Alphabet;
import java.util.ArrayList;
import shape.ModelPart;
import shape.StraightLine;

/**
 * Line segments drawn as one model: each addLine adds a straight line part, and createAsset
 * groups them.
 */
public final class LineMesh extends EnvironmentProgram.EnvironmentKey {
    public final ArrayList<ModelPart> lines = new ArrayList<>();

    public final void addLine(float x1, float y1, float z1, float x2, float y2, float z2, Color2 color) {
        final StraightLine line = new StraightLine();
        line.start.setValues(x1, y1, z1);
        line.end.setValues(x2, y2, z2);
        line.color.set(color);
        this.lines.add(line);
    }

    /** The points are copied, so the caller may reuse its vectors. */
    public final void addLine(Vector32 start, Vector32 end, Color2 color) {
        addLine(start.x, start.y, start.z, end.x, end.y, end.z, color);
    }

    @Override
    public final AssetKey createAsset(Entity entity) {
        return new AssetGroup(Alphabet.of("LineMesh"), this.lines);
    }
}
