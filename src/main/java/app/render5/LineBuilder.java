/*
 * Adds one straight line segment from a StraightLine spec as a line part in a new node named after
 * the spec's id.
 */
package app.render5;

import app.assets3.ModelPartType;
import app.material.NamedMaterial;
import shape.StraightLine;
import shape.ModelPart;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class LineBuilder implements ModelPartType.PartBuilder {
    @Override public void build(ModelPart part, ModelBuilder builder) {
        final StraightLine polygonSpec = (StraightLine) part;
        final Node node = builder.node();
        final String id = polygonSpec.id;
        // A null id is kept on the node, but the part falls back to the name internal_line.
        node.id = id;
        // Only the diffuse colour comes from the spec; no blending or culling is set.
        final NamedMaterial rawMaterial = new NamedMaterial(
                ColorAttribute.createDiffuse(polygonSpec.color.r, polygonSpec.color.g, polygonSpec.color.b, polygonSpec.color.a)
        );
        {
            final MeshPartBuilder meshPartBuilder = builder.part(
                    id == null ? "internal_line" : id,
                    GL20.GL_LINES,
                    VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.Normal,
                    rawMaterial
            );
            // One call draws one segment from start to end; no per-vertex colour is given here.
            meshPartBuilder.line(
                    polygonSpec.start.x,
                    polygonSpec.start.y,
                    polygonSpec.start.z,
                    polygonSpec.end.x,
                    polygonSpec.end.y,
                    polygonSpec.end.z
            );
        }
    }
}
