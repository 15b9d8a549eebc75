/*
 * Turns an Ellipse spec into a line-drawn ellipse outline in a new model node, coloured by the
 * spec's diffuse colour.
 */
package app.render5;

import app.assets3.ModelPartType;
import app.material.NamedMaterial;
import shape.Ellipse;
import shape.ModelPart;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.EllipseShapeBuilder;

public final class EllipseBuilder implements ModelPartType.PartBuilder {
    @Override public void build(ModelPart part, ModelBuilder builder) {
        // Only Ellipse parts may reach this builder; the cast fails for any other type.
        final Ellipse polygonSpec = (Ellipse) part;
        final Node node = builder.node();
        // The node is left without an id, while the line and rect builders take theirs from the
        // spec.
        node.id = null;
        // Only a diffuse colour is set, with no blending or culling attributes.
        final NamedMaterial rawMaterial = new NamedMaterial(
                ColorAttribute.createDiffuse(polygonSpec.color.r, polygonSpec.color.g, polygonSpec.color.b, polygonSpec.color.a)
        );
        {
            // GL_LINES makes the shape builder emit edge segments rather than filled triangles;
            // the part id is fixed, so every ellipse part shares the name internal_ellipse.
            final MeshPartBuilder meshPartBuilder = builder.part(
                    "internal_ellipse",
                    GL20.GL_LINES,
                    VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.Normal,
                    rawMaterial
            );
            // Size, centre and normal come from the spec, angles.x and angles.y give the start and
            // end angles, and divisions sets the segment count. The inner size equals the outer
            // one, so only the outline is drawn.
            EllipseShapeBuilder.build(
                    meshPartBuilder,
                    polygonSpec.dimensions.x,
                    polygonSpec.dimensions.y,
                    polygonSpec.dimensions.x,
                    polygonSpec.dimensions.y,
                    polygonSpec.divisions,
                    polygonSpec.center.x,
                    polygonSpec.center.y,
                    polygonSpec.center.z,
                    polygonSpec.normal.x,
                    polygonSpec.normal.y,
                    polygonSpec.normal.z,
                    polygonSpec.angles.x,
                    polygonSpec.angles.y
            );
        }
    }
}
