/*
 * Turns a 2D outline into an extruded mesh. The outline is ear-clip triangulated to form a front
 * cap at its own z. A copy with reversed winding forms a back cap offset by thickness along Z. One
 * quad per consecutive pair of points forms the side walls. Side normals are smoothed between
 * neighbouring segments whose directions are close, and u runs from 1 down by each segment's share
 * of the outline length. All geometry goes into one mesh part, which is returned as a ModelSource.
 */
package extrusion;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.ShortArray;

import app.asset2.AssetKey;
import collection.InnerArray;
import app.scene.factory.ElementFactory;
import material.ColorSource;
import render.model.ModelSource;
import render2.Renderer;
import app.math.vector.Vector32;

/**
 * Builds a 3D model by extruding an outline.
 */
public final class ExtrusionModelFactory implements ElementFactory {

    @Override
    public final Renderer create(final AssetKey assetId, final InnerArray<Vector32> positions, final float thickness, final String materialName) {
        final BoundingBox bbox = new BoundingBox();
        bbox.inf();
        final ModelBuilder modelBuilder = new ModelBuilder();
        final MeshBuilder meshBuilder = new MeshBuilder();
        modelBuilder.begin();
        // Vertex layout is position, normal, binormal, tangent and one UV set, so every
        // meshBuilder.vertex call below passes 14 floats in that order.
        final VertexAttribute[] attrs = new VertexAttribute[] { VertexAttribute.Position(), VertexAttribute.Normal(),
                VertexAttribute.Binormal(), VertexAttribute.Tangent(), VertexAttribute.TexCoords(0) };
        meshBuilder.begin(new VertexAttributes(attrs), GL20.GL_TRIANGLES);
        meshBuilder.part("extrusion", GL20.GL_TRIANGLES);
        // Flattens the points to x,y pairs for the triangulator and drops z, so the outline is
        // triangulated as if it lay parallel to XY; 3 points give 6 floats.
        final float[] polyPoints = new float[positions.size * 2];
        int ctr = 0;
        for (int i = 0; i < positions.size; i++) {
            polyPoints[ctr++] = positions.get(i).x;
            polyPoints[ctr++] = positions.get(i).y;
        }
        final EarClippingTriangulator triangulator = new EarClippingTriangulator();
        // Returns indices into the point list, three per triangle; a simple polygon of n points
        // yields n-2 triangles.
        final ShortArray polyIndices = triangulator.computeTriangles(polyPoints);
        // Add vertices of front face before extrusion
        for (int i = 0; i < positions.size; i++) {
            final Vector32 pos = positions.get(i);
            // Front cap vertices take indices 0 to n-1, so the triangulator's indices address them
            // directly; normal is -Z, binormal +X, tangent -Y, UV zero.
            meshBuilder.vertex(pos.x, pos.y, pos.z, 0f, 0f, -1f, 1, 0, 0, 0, -1f, 0, 0, 0);
            bbox.ext(pos.x, pos.y, pos.z);
        }

        // add normals inversely to indices to get backface culling with GL_CCW
        for (int i = 0; i < polyIndices.size; i += 3) {
            // Indices are used as returned, so this cap's winding follows the triangulator's
            // output.
            meshBuilder.triangle((short) polyIndices.get(i), (short) polyIndices.get(i + 1),
                    (short) polyIndices.get(i + 2));
        }
        // add vertices of back face after extrusion
        for (int i = 0; i < positions.size; i++) {
            final Vector32 pos = new Vector32(positions.get(i));
            final Vector32 offset = new Vector32(Vector32.UNIT_Z);
            offset.scale(thickness);
            pos.add(offset.x, offset.y, offset.z);
            // Back cap vertices take indices n to 2n-1, with normal +Z and binormal -X.
            meshBuilder.vertex(pos.x, pos.y, pos.z, 0f, 0f, 1f, -1, 0, 0, 0, 1f, 0, 0, 0);
            bbox.ext(pos.x, pos.y, pos.z);
        }
        // Add indices of front face after extrusion
        for (int i = 0; i < polyIndices.size; i += 3) {
            // Adds n to reach the back cap vertices and swaps the first and third index, reversing
            // the winding relative to the front cap.
            meshBuilder.triangle((short) (positions.size + polyIndices.get(i + 2)),
                    (short) (positions.size + polyIndices.get(i + 1)),
                    (short) (positions.size + polyIndices.get(i + 0)));
        }

        final Vector32 extrusionVector = new Vector32(Vector32.UNIT_Z);
        extrusionVector.scale(thickness);

        final InnerArray<Vector32> normals = new InnerArray<>();

        // Calculate normals for connecting faces
        for (int i = 0; i < positions.size - 1; i++) {
            final Vector32 delta = new Vector32(positions.get(i + 1));
            final Vector32 start = new Vector32(positions.get(i));
            delta.subtract(start.x, start.y, start.z);
            delta.nor();
            final Vector32 crossed = new Vector32(extrusionVector);
            crossed.nor();
            delta.cross(crossed);
            delta.nor();
            normals.add(delta);
        }

        // Find total length
        float totalLength = 0.0f;
        // Sums segment lengths; points (0,0), (3,0), (3,4) give 3 + 4 = 7.
        for (int i = 1; i < positions.size; i++) {
            final float dist = positions.get(i - 1).dst(positions.get(i));
            totalLength = totalLength + dist;
        }
        // calculate the factor to scale the texturecoordinate
        final float vTextureFactor = extrusionVector.len() / totalLength;

        // create new faces
        float uCurrPosition = 1f;
        for (int i = 0; i < positions.size - 1; i++) {
            // Neighbour lookups wrap: segment 0 uses the last normal (index n-2) as its previous
            // one, and the last segment uses normal 0 as its next one, which joins the ends when
            // the outline's last point repeats its first.
            final Vector32 normal1 = normals.get(i > 0 ? i - 1 : positions.size - 2);
            final Vector32 normal2 = normals.get(i);
            final Vector32 normal3 = i < positions.size - 2 ? normals.get(i + 1) : normals.get(0);
            Vector32 average1 = new Vector32(normal2);
            Vector32 average2 = new Vector32(normal2);
            // Averages with a neighbour only when dot2 exceeds 0.7, smoothing shallow bends;
            // sharper corners keep this segment's own normal and stay hard.
            if (normal1.dot2(normal2) > .7f) {
                final Vector32 sum = new Vector32(normal1);
                sum.add(normal2.x, normal2.y, normal2.z);
                average1 = sum.scale(.5f, .5f, .5f);
            }
            if (normal3.dot2(normal2) > .7f) {
                final Vector32 sum = new Vector32(normal3);
                sum.add(normal2.x, normal2.y, normal2.z);
                average2 = sum.scale(.5f, .5f, .5f);
            }

            // Find length of current segment
            final float segmentLength = new Vector32(positions.get(i)).dst(positions.get(i + 1));

            // Points from the segment's end back to its start and is stored as each side vertex's
            // binormal.
            final Vector32 faceNormal = new Vector32(positions.get(i));
            faceNormal.subtractVec(positions.get(i + 1));
            faceNormal.nor();

            // calculate tangents from the elbow
            final Vector32 tangent1 = new Vector32(average1);
            // Tangent is perpendicular to both the smoothed normal and the segment direction.
            tangent1.cross(faceNormal);
            tangent1.nor();
            final Vector32 tangent2 = new Vector32(average2);
            tangent2.cross(faceNormal);
            tangent2.nor();
            final short[] vind = new short[4];

            // Add vertices of this face
            final Vector32 va = new Vector32(positions.get(i));
            // Corners are va start at base, vb start raised, vc end raised and vd end at base;
            // start corners use average1 and the current u, end corners use average2 and u minus
            // the segment's share.
            vind[0] = meshBuilder.vertex(va.x, va.y, va.z, average1.x, average1.y, average1.z, faceNormal.x,
                    faceNormal.y, faceNormal.z, tangent1.x, tangent1.y, tangent1.z, uCurrPosition, 0);

            final Vector32 vb = new Vector32(positions.get(i));
            vb.add(extrusionVector.x, extrusionVector.y, extrusionVector.z);
            vind[1] = meshBuilder.vertex(vb.x, vb.y, vb.z, average1.x, average1.y, average1.z, faceNormal.x,
                    faceNormal.y, faceNormal.z, tangent1.x, tangent1.y, tangent1.z, uCurrPosition, vTextureFactor);

            final Vector32 vc = new Vector32(positions.get(i + 1));
            vc.add(extrusionVector.x, extrusionVector.y, extrusionVector.z);
            vind[2] = meshBuilder.vertex(vc.x, vc.y, vc.z, average2.x, average2.y, average2.z, faceNormal.x,
                    faceNormal.y, faceNormal.z, tangent2.x, tangent2.y, tangent2.z,
                    uCurrPosition - segmentLength / totalLength, vTextureFactor);

            final Vector32 vd = new Vector32(positions.get(i + 1));
            vind[3] = meshBuilder.vertex(vd.x, vd.y, vd.z, average2.x, average2.y, average2.z, faceNormal.x,
                    faceNormal.y, faceNormal.z, tangent2.x, tangent2.y, tangent2.z,
                    uCurrPosition - segmentLength / totalLength, 0);

            // don't send it in reverse or it will be skipped by culling
            meshBuilder.rect(vind[3], vind[2], vind[1], vind[0]);
            // Carries u forward so adjacent quads share the same u along their common edge.
            uCurrPosition = uCurrPosition - segmentLength / totalLength;
            bbox.ext(va.x, va.y, va.z);
            bbox.ext(vb.x, vb.y, vb.z);
            bbox.ext(vc.x, vc.y, vc.z);
            bbox.ext(vd.x, vd.y, vd.z);
        }

        // The material takes materialName as its id and a red diffuse colour (1, 0, 0, 1).
        final Material mtl = new Material(materialName,
                new ColorSource(ColorAttribute.Diffuse, 1f, 0f, 0f, 1f));
        modelBuilder.part("Extrusion", meshBuilder.end(), GL20.GL_TRIANGLES, mtl);

        final Model model = modelBuilder.end();

        return new ModelSource(model, assetId, false);
    }

}
