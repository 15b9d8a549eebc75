/*
 * Ray picking over one mesh part. The constructor measures the part's vertices into an
 * axis-aligned box, derives an oriented box from its corners under the given matrix and stores the
 * size. pick tests a ray against the local box and then each triangle of the part, keeping the
 * nearest hit. VertexIterator walks the positions or normals of the mesh's vertex array through
 * the static accessors that the iterable wrappers use.
 */
package app.renderable;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.math.collision.BoundingBox;

import app.geometry.BoundingBox2;
import app.geometry.OrientedBox;
import app.geometry2.Ray2;
import intersection.IntersectionUtils;
import intersection.IntersectionUtils.IntersectionResult;
import math.Matrix42;
import app.math.vector.Vector22;
import app.math.vector.Vector32;

import exception.ContextException;

import scene.node.Node2.Marker;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Iterator;

public final class MeshPartPicker implements Marker {
    public final BoundingBox2 boundingBox = new BoundingBox2();
    public final OrientedBox orientedBox = new OrientedBox();
    public final Vector22 dimensions = new Vector22( 0f, 0f );
    public final MeshPart meshPart;

    public MeshPartPicker(MeshPart part, Matrix42 meshHeightMatrix, Vector22 meshPartSize) {
        this.meshPart = part;
        // Starting min and max at the part center lets extendBoundingBox grow the box over only
        // the part's offset and size range.
        BoundingBox rawBounds = new BoundingBox(part.center, part.center);
        part.mesh.extendBoundingBox(rawBounds, part.offset, part.size);
        boundingBox.set(new Vector32(rawBounds.min.x, rawBounds.min.y, rawBounds.min.z), new Vector32(rawBounds.max.x, rawBounds.max.y, rawBounds.max.z));
        orientedBox.setFromParts(this.boundingBox.extent, Vector32.UNIT_X, Vector32.UNIT_Y, Vector32.UNIT_Z, this.boundingBox.center );
        // Rebuild the oriented box from the transformed corners
        Vector32[] corners = orientedBox.getCorners();
        orientedBox.reset();
        for ( int i = 0; i < 8; i++ ) {
            Vector32 corner = corners[i];
            corner.mulMat( meshHeightMatrix );
            orientedBox.extend( corner );
        }
        dimensions.x = meshPartSize.x;
        dimensions.y = meshPartSize.y;
    }

    /**
     * Returns the distance along the ray in units of the direction's length, or -1 when the ray is
     * parallel to the plane, passes outside the triangle or hits behind its origin. For example,
     * origin (0,0,-1) and direction (0,0,1) against (0,0,0), (1,0,0), (0,1,0) give a = -1, u = v =
     * 0 and t = 1. The bounds are inclusive, so edges and corners count as hits.
     */
    public static float intersectTriangle (final Ray2 ray, final Vector32 p00, final Vector32 p01, final Vector32 p02) { // Send quiet failures
        final Vector32 e01 = new Vector32 ( p01 );
        e01.subtract( p00.x, p00.y, p00.z );
        final Vector32 e02 = new Vector32 ( p02 );
        e02.subtract( p00.x, p00.y, p00.z );
        final Vector32 p = new Vector32( ray.direction );
        p.cross( e02 );
        final float a = e01.dot2( p ); // If determinant is near zero, ray falls in plane of triangle
        if ( !( a <= -0.0000001 || a >= 0.0000001 ) ) return -1;
        final float f = 1 / a;
        final Vector32 s = new Vector32 ( ray.origin );
        s.subtract( p00.x, p00.y, p00.z );
        final float u = s.dot2( p ) * f;
        if ( !( u >= 0 && u <= 1 ) ) return -1; // Ray missed
        final Vector32 q = new Vector32( s );
        q.cross( e01 );
        final float v = ray.direction.dot2( q ) * f;
        if ( !( v >= 0 && u + v <= 1 ) ) return -1; // Ray missed
        final float t = e02.dot2(q) * f;
        return t > 0.0000001 ? t : -1; // Line intersection but not ray intersection
    }

    /**
     * No matrix is applied here: the ray is compared with the untransformed boundingBox and raw
     * vertex positions, so it must be given in the mesh's own coordinates. Returns NONE when the
     * box is missed or no triangle yields a positive distance.
     */
    public IntersectionResult pick(final Ray2 ray) {
        FloatBuffer positions2 = meshPart.mesh.getVerticesBuffer();
        ShortBuffer indices2 = meshPart.mesh.getIndicesBuffer();
        IntersectionResult position = IntersectionResult.NONE;
        final VertexAttribute positionAttribute = this.meshPart.mesh.getVertexAttribute(Usage.Position);
        // Attribute offset and vertex size are in bytes and are divided by 4 to index floats. With
        // a 32-byte vertex and positions at offset 0, vertex 5 starts at float 40.
        final int vertexPositionOffset = positionAttribute.offset / 4;
        final int vertexTotalSize = this.meshPart.mesh.getVertexSize() / 4;
        final int blockOffset = this.meshPart.offset;
        final int blockSize = this.meshPart.size;
        // The check runs before any buffer read, since each vertex below is read as exactly three
        // floats.
        if (positionAttribute.numComponents != 3) throw new ContextException(IntersectionUtils.class, "Need regular triangles");
        if ( this.boundingBox.intersectsRay(ray) ) {
            Vector32 p00 = new Vector32 ( 0, 0, 0), p01 = new Vector32 ( 0, 0, 0 ), p02 = new Vector32 ( 0, 0, 0 );
            // Keep the nearest hit over all triangles
            for ( int itt = 0; itt < blockSize; itt += 3 ) {
                // & 0xFFFF reads indices as unsigned, so a stored short of -1 becomes 65535 rather
                // than a negative offset; the absolute get leaves the buffer position unchanged.
                int i0 = vertexTotalSize * ( indices2.get( blockOffset + itt ) & 0xFFFF ) + vertexPositionOffset;
                int i1 = vertexTotalSize * ( indices2.get( blockOffset + itt + 1 ) & 0xFFFF ) + vertexPositionOffset;
                int i2 = vertexTotalSize * ( indices2.get( blockOffset + itt + 2 ) & 0xFFFF ) + vertexPositionOffset;
                p00.setValues ( positions2.get( i0 ), positions2.get( i0 + 1 ), positions2.get( i0 + 2 ) );
                p01.setValues ( positions2.get( i1 ), positions2.get( i1 + 1 ), positions2.get( i1 + 2 ) );
                p02.setValues ( positions2.get( i2 ), positions2.get( i2 + 1 ), positions2.get( i2 + 2 ) );
                final float distance  = intersectTriangle(ray, p00, p01, p02);
                // The comparison is strict, so the first of equal distances is kept.
                if ( distance > 0f && ( !position.isValid() || distance < position.value ) )
                    position = new IntersectionResult(distance, "" );
            }
        }
        return position;
    }

    // Iterators
    private Iterator<Vector32> positionIterator() { return new VertexIterator( Usage.Position );}
    private Iterator<Vector32> normalIterator() { return new VertexIterator( Usage.Normal );}

    public static Iterator<Vector32> positionsOf( MeshPartPicker picker ) { return picker.positionIterator(); }
    public static Iterator<Vector32> normalsOf( MeshPartPicker picker ) { return picker.normalIterator(); }
    public static MeshPart meshPartOf( MeshPartPicker picker ) { return picker.meshPart; }

    public final class VertexIterator implements Iterator<Vector32> {
        /**
         * Field initializers run before the constructor body, so vertexSize is set when the vertex
         * array is sized.
         */
        public final int vertexSize = meshPartOf( MeshPartPicker.this ).mesh.getVertexSize() / 4;
        public int cursor;
        public final float [] vertices;

        public VertexIterator( int attributeKey ) {
            cursor = meshPartOf( MeshPartPicker.this ).mesh.getVertexAttribute( attributeKey ).offset / 4;
            // Copies every vertex of the mesh, not only this part's range, so iteration covers the
            // whole mesh.
            vertices = meshPartOf( MeshPartPicker.this ).mesh.getVertices( new float [ meshPartOf( MeshPartPicker.this ).mesh.getNumVertices () * vertexSize] ); }
        /**
         * Stops once fewer than three floats remain from the cursor; each next reads the same
         * attribute one whole vertex further on.
         */
        @Override public boolean hasNext() { return cursor < vertices.length - 2; }
        @Override public Vector32 next() {
            final Vector32 vector = new Vector32( vertices[ cursor ], vertices[ cursor + 1 ], vertices[ cursor + 2 ] );
            cursor += vertexSize;
            return vector; }}}
