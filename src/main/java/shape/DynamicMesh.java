package shape;

import graphics.Color2;

/** A mesh whose buffers are sized here and filled later: vertexCount vertices, triangleCount triangles. */
public final class DynamicMesh implements ModelPart {
    public int components = SimpleMesh.VertexComponent.COMPONENT_POSITION.value;
    public int vertexCount;
    public int triangleCount;
    public final Color2 color = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
}
