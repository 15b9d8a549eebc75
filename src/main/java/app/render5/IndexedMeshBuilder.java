/*
 * Reserves a blank, updatable mesh sized from a DynamicMesh's vertex count, triangle count and
 * component flags, and adds it to a new node with an alpha-blended, back-face-culled diffuse
 * material.
 */
package app.render5;

import app.assets3.ModelPartType;
import app.material.NamedMaterial;
import shape.DynamicMesh;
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

public final class IndexedMeshBuilder implements ModelPartType.PartBuilder {
    @Override public void build(ModelPart part, ModelBuilder builder) {
        final DynamicMesh meshPart = (DynamicMesh) part;
        final NamedMaterial rawMaterial = new NamedMaterial(
                ColorAttribute.createDiffuse(meshPart.color.r, meshPart.color.g, meshPart.color.b, meshPart.color.a),
                new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
                IntAttribute.createCullFace(GL20.GL_BACK)
        );
        // Each component bit the spec sets maps to the matching libGDX usage bit, and each unset
        // bit contributes 0.
        int usage = ((SimpleMesh.VertexComponent.COMPONENT_POSITION.value & meshPart.components) == 0 ? 0 : VertexAttributes.Usage.Position)
                | ((SimpleMesh.VertexComponent.COMPONENT_NORMAL.value & meshPart.components) == 0 ? 0 : VertexAttributes.Usage.Normal)
                | ((SimpleMesh.VertexComponent.COMPONENT_TEXTURECOORD.value & meshPart.components) == 0 ? 0 : VertexAttributes.Usage.TextureCoordinates);
        VertexAttributes attrs = MeshBuilder.createAttributes(usage);
        // vertexSize is in bytes and each float takes 4, so this is floats per vertex times
        // vertices: position and normal give 24 bytes, or 6 floats, and 100 vertices need 600
        // floats.
        int len = meshPart.vertexCount * (attrs.vertexSize / 4);

        int numIndices = meshPart.triangleCount * 3;

        // Empty buffers, sized for the requested vertex and triangle counts
        final Mesh mesh = new Mesh(false, len, numIndices, attrs);

        {
            // The zero-filled index and vertex arrays fill the buffers until real data is written
            // into them.
            final short[] indices = new short[numIndices];
            mesh.setIndices(indices);
        }
        {
            final float[] vertices = new float[len];
            mesh.setVertices(vertices);
        }

        builder.node();
        // The part id is the literal "id" for every mesh built here.
        builder.part(
                "id",
                mesh,
                GL20.GL_TRIANGLES,
                rawMaterial
        );
    }
}
