/*
 * Builds an axis-aligned box mesh from a BoxSpec and adds it to the model as its own node. The
 * eight corners form a unit cube centred on the origin, scaled per axis by size and then moved by
 * offset. Each pair of opposite faces is emitted as two quads, the second with the first one's
 * normal negated. Vertices carry position, normal, binormal, tangent, one texture coordinate set
 * and a three-float generic attribute named a_alignedNormal.
 */
package app.render5;

import app.assets3.ModelPartType;
import math.Matrix42;
import app.math.vector.Vector32;
import app.mesh.MeshUtils;
import shape.ModelPart;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

public final class BoxBuilder implements ModelPartType.PartBuilder {
    @Override public void build(ModelPart shape, ModelBuilder builder) {
        // Any other ModelPart type throws ClassCastException here.
        final BoxSpec box3D = (BoxSpec) shape;
        final MeshBuilder meshBuilder = new MeshBuilder();
        // begin must come before part and addQuad, and end closes the builder and yields the Mesh.
        meshBuilder.begin(
                new VertexAttributes(
                        VertexAttribute.Position(),
                        VertexAttribute.Normal(),
                        VertexAttribute.Binormal(),
                        VertexAttribute.Tangent(),
                        VertexAttribute.TexCoords(0),
                        new VertexAttribute(VertexAttributes.Usage.Generic, 3, "a_alignedNormal")
                ),
                GL20.GL_TRIANGLES
        );
        meshBuilder.part("box3D", GL20.GL_TRIANGLES);

        final Vector32 boxOrigin = box3D.offset;
        final Vector32 scaling = box3D.size;
        final float xs = scaling.x;
        final float ys = scaling.y;
        final float zs = scaling.z;

        // Corner names read z, x, y, with 0 for -0.5 and 1 for +0.5: corner010 is (0.5, -0.5,
        // -0.5) before scaling.
        final Vector32 corner000 = new Vector32(0f, 0f, 0f);
        final Vector32 corner001 = new Vector32(0f, 0f, 0f);
        final Vector32 corner010 = new Vector32(0f, 0f, 0f);
        final Vector32 corner011 = new Vector32(0f, 0f, 0f);
        final Vector32 corner100 = new Vector32(0f, 0f, 0f);
        final Vector32 corner101 = new Vector32(0f, 0f, 0f);
        final Vector32 corner110 = new Vector32(0f, 0f, 0f);
        final Vector32 corner111 = new Vector32(0f, 0f, 0f);

        final Matrix42 transform = new Matrix42();
        transform.setToScaling(xs, ys, zs);

        // Scaling first and adding offset after puts the box centre at offset: with size (2, 4, 6)
        // and offset (1, 0, 0), corner000 becomes (-1, -2, -3) and then (0, -2, -3).
        corner000.setValues(-0.5f, -0.5f, -0.5f);
        corner000.mulMat(transform);
        corner000.add(boxOrigin.x, boxOrigin.y, boxOrigin.z);

        corner001.setValues(-0.5f, 0.5f, -0.5f);
        corner001.mulMat(transform);
        corner001.add(boxOrigin.x, boxOrigin.y, boxOrigin.z);

        corner010.setValues(0.5f, -0.5f, -0.5f);
        corner010.mulMat(transform);
        corner010.add(boxOrigin.x, boxOrigin.y, boxOrigin.z);

        corner011.setValues(0.5f, 0.5f, -0.5f);
        corner011.mulMat(transform);
        corner011.add(boxOrigin.x, boxOrigin.y, boxOrigin.z);

        corner100.setValues(-0.5f, -0.5f, 0.5f);
        corner100.mulMat(transform);
        corner100.add(boxOrigin.x, boxOrigin.y, boxOrigin.z);

        corner101.setValues(-0.5f, 0.5f, 0.5f);
        corner101.mulMat(transform);
        corner101.add(boxOrigin.x, boxOrigin.y, boxOrigin.z);

        corner110.setValues(0.5f, -0.5f, 0.5f);
        corner110.mulMat(transform);
        corner110.add(boxOrigin.x, boxOrigin.y, boxOrigin.z);

        corner111.setValues(0.5f, 0.5f, 0.5f);
        corner111.mulMat(transform);
        corner111.add(boxOrigin.x, boxOrigin.y, boxOrigin.z);

        final Vector32 normal1 = new Vector32(0f, 0f, 0f);
        final Vector32 normal2 = new Vector32(0f, 0f, 0f);

        // Corners 000, 001, 011 and 010 all lie on the z = -0.5 face and 100, 101, 110 and 111 on
        // the z = +0.5 face; the normal is the normalised difference of values built from each
        // face's corners.
        normal1.setValues(corner000.x, corner000.y, corner000.z);
        normal1.lerp(corner011);
        normal2.setValues(corner100.x, corner100.y, corner100.z);
        normal2.lerp(corner111);
        normal1.subtract(normal2.x, normal2.y, normal2.z);
        normal1.nor();
        MeshUtils.addQuad(
                meshBuilder,
                corner000,
                corner001,
                corner011,
                corner010,
                normal1
        );
        // The opposite face takes the same normal, negated in place.
        normal1.scale(-1f);
        MeshUtils.addQuad(
                meshBuilder,
                corner101,
                corner100,
                corner110,
                corner111,
                normal1
        );

        // Second pair: the y = -0.5 face (000, 010, 100, 110) against the y = +0.5 face (001, 011,
        // 101, 111).
        normal1.setValues(corner000.x, corner000.y, corner000.z);
        normal1.lerp(corner110);
        normal2.setValues(corner001.x, corner001.y, corner001.z);
        normal2.lerp(corner111);
        normal1.subtract(normal2.x, normal2.y, normal2.z);
        normal1.nor();
        MeshUtils.addQuad(
                meshBuilder,
                corner100,
                corner000,
                corner010,
                corner110,
                normal1
        );
        normal1.scale(-1f);
        MeshUtils.addQuad(
                meshBuilder,
                corner001,
                corner101,
                corner111,
                corner011,
                normal1
        );

        // Third pair: the x = -0.5 face (000, 001, 100, 101) against the x = +0.5 face (010, 011,
        // 110, 111).
        normal1.setValues(corner000.x, corner000.y, corner000.z);
        normal1.lerp(corner101);
        normal2.setValues(corner010.x, corner010.y, corner010.z);
        normal2.lerp(corner111);
        normal1.subtract(normal2.x, normal2.y, normal2.z);
        normal1.nor();
        MeshUtils.addQuad(
                meshBuilder,
                corner100,
                corner101,
                corner001,
                corner000,
                normal1
        );
        normal1.scale(-1f);
        MeshUtils.addQuad(
                meshBuilder,
                corner010,
                corner011,
                corner111,
                corner110,
                normal1
        );

        // The material has only its id; no colour or other attribute is set here.
        final Material mat = new Material("box3D_Material");

        final Mesh box3DMesh = meshBuilder.end();

        // ModelBuilder.part attaches to the current node, so node() is called first to give the
        // box a node of its own.
        builder.node();
        builder.part("box3d", box3DMesh, GL20.GL_TRIANGLES, mat);
    }

    /**
     * Box description: offset is the centre and size is the full extent along each axis, both zero
     * by default; the vector references are final, but their components can be changed.
     */
    public static final class BoxSpec implements ModelPart {
        public final Vector32 offset;
        public final Vector32 size;

        public BoxSpec() {
            this.offset = new Vector32(0f, 0f, 0f);
            this.size = new Vector32(0f, 0f, 0f);
        }
    }
}
