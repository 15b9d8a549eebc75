package app.mesh;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;

import app.math.vector.Vector32;

/**
 * Mesh building helpers.
 */
public final class MeshUtils {

    private MeshUtils() {
    }

    /**
     * Adds the flat quad c00, c01, c11, c10 (in that order around it) with one normal to the
     * builder's current part. Texture u runs from c00 to c10 and v from c00 to c01; the tangent and
     * binormal follow u and v, and any generic 3-float attribute gets the face normal.
     */
    public static void addQuad(MeshBuilder builder, Vector32 c00, Vector32 c01, Vector32 c11, Vector32 c10,
                               Vector32 normal) {
        final Vector32 tangent = new Vector32(c10).subtractVec(c00).nor();
        final Vector32 binormal = new Vector32(c01).subtractVec(c00).nor();
        final short i00 = builder.vertex(values(builder.getAttributes(), c00, normal, binormal, tangent, 0f, 0f));
        final short i01 = builder.vertex(values(builder.getAttributes(), c01, normal, binormal, tangent, 0f, 1f));
        final short i11 = builder.vertex(values(builder.getAttributes(), c11, normal, binormal, tangent, 1f, 1f));
        final short i10 = builder.vertex(values(builder.getAttributes(), c10, normal, binormal, tangent, 1f, 0f));
        builder.rect(i00, i01, i11, i10);
    }

    /** One vertex laid out as the attributes say. */
    private static float[] values(VertexAttributes attributes, Vector32 position, Vector32 normal, Vector32 binormal,
                                  Vector32 tangent, float u, float v) {
        final float[] out = new float[attributes.vertexSize / 4];
        for (VertexAttribute attribute : attributes) {
            final int at = attribute.offset / 4;
            switch (attribute.usage) {
                case VertexAttributes.Usage.Position:
                    put(out, at, position, attribute.numComponents);
                    break;
                case VertexAttributes.Usage.Normal:
                case VertexAttributes.Usage.Generic:
                    put(out, at, normal, attribute.numComponents);
                    break;
                case VertexAttributes.Usage.BiNormal:
                    put(out, at, binormal, attribute.numComponents);
                    break;
                case VertexAttributes.Usage.Tangent:
                    put(out, at, tangent, attribute.numComponents);
                    break;
                case VertexAttributes.Usage.TextureCoordinates:
                    out[at] = u;
                    out[at + 1] = v;
                    break;
                case VertexAttributes.Usage.ColorUnpacked:
                    for (int i = 0; i < attribute.numComponents; i++) out[at + i] = 1f;
                    break;
                default:
                    break;
            }
        }
        return out;
    }

    private static void put(float[] out, int at, Vector32 value, int count) {
        out[at] = value.x;
        if (count > 1) out[at + 1] = value.y;
        if (count > 2) out[at + 2] = value.z;
    }
}
