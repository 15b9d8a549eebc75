/*
 * Builds a single quad from a Quad spec as a triangle part in a new node, with alpha blending,
 * optional depth testing and either one diffuse colour or per-corner colours.
 */
package app.render5;

import app.assets3.ModelPartType;
import app.material.NamedMaterial;
import shape.Quad;
import shape.ModelPart;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class RectBuilder implements ModelPartType.PartBuilder {
    @Override public void build(ModelPart part, ModelBuilder builder) {
        final Quad meshPart = (Quad) part;
        final NamedMaterial rawMaterial = new NamedMaterial(
                new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        );
        // LEQUAL lets the quad pass where it lies at the same depth as what is already drawn;
        // GL_NONE, which is 0, turns depth testing off in libGDX's render context.
        if (meshPart.depthTest) {
            rawMaterial.set(new DepthTestAttribute(GL20.GL_LEQUAL));
        }
        else {
            rawMaterial.set(new DepthTestAttribute(GL20.GL_NONE));
        }
        // With vertex colours on, no diffuse colour is set, and each corner's colour comes from
        // vertexColors instead.
        if (!meshPart.useVertexColors) {
            rawMaterial.set(ColorAttribute.createDiffuse(meshPart.color.r, meshPart.color.g, meshPart.color.b, meshPart.color.a));
        }
        // builder.node() starts a new node, and the value of the assignment, the spec id, also
        // names the part.
        final MeshPartBuilder meshPartBuilder = builder.part(
                builder.node().id = meshPart.id,
                GL20.GL_TRIANGLES,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.Normal,
                rawMaterial
        );
        final VertexInfo[] v = new VertexInfo[4];
        // corners, and vertexColors when used, need at least four entries; all four corners share
        // one normal.
        for (int i = 0; i < 4; i++) {
            v[i] = new VertexInfo();
            v[i].setPos(meshPart.corners[i].x, meshPart.corners[i].y, meshPart.corners[i].z);
            v[i].setNor(meshPart.normal.x, meshPart.normal.y, meshPart.normal.z);
            if (meshPart.useVertexColors) {
                v[i].setCol(meshPart.vertexColors[i].r, meshPart.vertexColors[i].g, meshPart.vertexColors[i].b, meshPart.vertexColors[i].a);
            }
        }
        meshPartBuilder.rect(v[0], v[1], v[2], v[3]);
    }
}
