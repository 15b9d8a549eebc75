/*
 * Uploads a SimpleMesh's vertex and index arrays into a static mesh and adds it as a triangle part
 * with an alpha-blended, back-face-culled diffuse material.
 */
package app.render5;

import app.assets3.ModelPartType;
import app.material.NamedMaterial;
import shape.SimpleMesh;
import shape.ModelPart;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class RawMeshBuilder implements ModelPartType.PartBuilder {
    @Override public void build(ModelPart part, ModelBuilder builder) {
        final SimpleMesh meshPart = (SimpleMesh) part;
        final NamedMaterial rawMaterial = new NamedMaterial(
                ColorAttribute.createDiffuse(meshPart.color.r, meshPart.color.g, meshPart.color.b, meshPart.color.a),
                new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
                IntAttribute.createCullFace(GL20.GL_BACK)
        );
        // Component flags map to usage bits as in IndexedMeshBuilder; the spec's vertex floats are
        // read in the layout these attributes give, so they must match it.
        int usage = ((SimpleMesh.VertexComponent.COMPONENT_POSITION.value & meshPart.components) == 0 ? 0 : VertexAttributes.Usage.Position)
                | ((SimpleMesh.VertexComponent.COMPONENT_NORMAL.value & meshPart.components) == 0 ? 0 : VertexAttributes.Usage.Normal)
                | ((SimpleMesh.VertexComponent.COMPONENT_TEXTURECOORD.value & meshPart.components) == 0 ? 0 : VertexAttributes.Usage.TextureCoordinates);
        VertexAttributes attrs = MeshBuilder.createAttributes(usage);
        // Created with the static flag and filled straight from the spec arrays, which must fit
        // the sizes given here.
        final Mesh mesh = new Mesh(true, meshPart.vertices.length, meshPart.indices.length, attrs);
        mesh.setIndices(meshPart.indices);
        mesh.setVertices(meshPart.vertices);
        // No node() call comes first, so ModelBuilder adds the part to its current node and
        // creates one only when none exists; the part id is the literal "id".
        builder.part(
                "id",
                mesh,
                GL20.GL_TRIANGLES,
                rawMaterial
        );
    }
}
