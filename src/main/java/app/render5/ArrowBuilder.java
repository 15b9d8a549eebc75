package app.render5;

import app.assets3.ModelPartType;
import material.ColorSource;
import app.material.NamedMaterial;
import shape.Arrow;
import shape.ModelPart;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.ArrowShapeBuilder;

/**
 * Builds one arrow as its own node, with node and mesh part both named by the spec id.
 */
public final class ArrowBuilder implements ModelPartType.PartBuilder {
    @Override public void build(ModelPart part, ModelBuilder builder) {
        // Any other ModelPart type throws ClassCastException here.
        final Arrow arrowPart = (Arrow) part;
        final Node arrow = builder.node();
        arrow.id = arrowPart.id;
        // Colour comes from the spec's diffuse colour; each vertex has position, colour and
        // normal.
        final MeshPartBuilder arrowBuilder = builder.part(
                arrowPart.id,
                GL20.GL_TRIANGLES,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.Normal,
                new NamedMaterial(
                        arrowPart.id,
                        new ColorSource(ColorAttribute.Diffuse, arrowPart.color.r, arrowPart.color.g, arrowPart.color.b, arrowPart.color.a)
                )
        );
        // The arrow runs from start to end, with the spec's division count around its axis. As in
        // libGDX's ModelBuilder.createArrow, the cap is a tenth of the length and the stem a tenth
        // of the cap's width.
        ArrowShapeBuilder.build(
                arrowBuilder,
                arrowPart.start.x,
                arrowPart.start.y,
                arrowPart.start.z,
                arrowPart.end.x,
                arrowPart.end.y,
                arrowPart.end.z,
                0.1f,
                0.1f,
                arrowPart.divisions
        );
    }
}
