package shape;

import graphics.Color2;

/** A mesh given as ready vertices and indices; components says which attributes each vertex has. */
public final class SimpleMesh implements ModelPart {

    /** Vertex attributes, as bit flags of components. */
    public enum VertexComponent {
        COMPONENT_POSITION(1),
        COMPONENT_NORMAL(2),
        COMPONENT_TEXTURECOORD(4);

        public final int value;

        VertexComponent(int value) {
            this.value = value;
        }
    }

    public int components = VertexComponent.COMPONENT_POSITION.value;
    public float[] vertices;
    public short[] indices;
    public final Color2 color = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
}
