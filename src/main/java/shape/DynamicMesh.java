package shape;

import graphics.Color2;

/**
 * A mesh whose buffers are sized here and filled later: vertexCount vertices, triangleCount
 * triangles. vertices and indices are the data it was made from.
 */
public final class DynamicMesh implements ModelPart {
    public final int components;
    public final int vertexCount;
    public final int triangleCount;
    public final float[] vertices;
    public final short[] indices;
    public final Color2 color;

    /** indexCount is the number of indices, three per triangle. */
    public DynamicMesh(int vertexCount, float[] vertices, int indexCount, short[] indices, int components,
                       Color2 color) {
        this.vertexCount = vertexCount;
        this.vertices = vertices;
        this.triangleCount = indexCount / 3;
        this.indices = indices;
        this.components = components;
        this.color = color;
    }
}
