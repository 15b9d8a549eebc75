/*
 * Models a box of any orientation as a local box (localBox, centred on the origin after
 * setFromParts) plus a local-to-world matrix built from three unit axis vectors and a translation.
 * The mutators setFromParts, transformBy, translateBy, rotate and reset end in updateMatrices,
 * which rebuilds transform and its inverse together. Queries either map world points into local
 * space through inverseTransform (containsPoint, rayIntersect, extend) or map local corners out
 * through transform (getCorners, getMin, getMax, getCenter). Box-against-box queries use
 * separating-axis tests (overlapsBox, contactBox) or corner projections (intersectBox), and the
 * group variants run the box versions over a ShapeGroup's shapes. getEdges and collectNearestEdges
 * pick on-screen edges per axis direction using the device size.
 */
package app.geometry;

import collection.InnerArray;
import app.main.DeviceInfo2;
import java.util.List;
import java.util.NoSuchElementException;
import math.Matrix42;
import app.geometry2.Plane2;
import app.geometry2.Ray2;
import app.render4.Spatial;
import app.math.quaternion.Quaternion2;
import util.AppUtils;
import app.math.vector.Vector32;

/**
 * The set, transform, rotate and reset methods change this instance and return it for chaining, so
 * a box shared between callers changes for all of them.
 */
public final class OrientedBox extends Form {
    /**
     * World-space centre of the box, written into the fourth column of transform by
     * updateMatrices; changing it directly has no effect on queries until updateMatrices runs.
     */
    public final Vector32 translation = new Vector32(0, 0, 0);

    /**
     * Local-to-world matrix in column-major order; only updateMatrices writes it, from the three
     * axis fields and translation.
     */
    public final Matrix42 transform = new Matrix42();

    /**
     * Box in local space; setFromParts makes it symmetric about the origin, and extend grows it
     * and then re-centres it through setFromParts.
     */
    public final BoundingBox2 localBox = new BoundingBox2();

    /**
     * World-to-local matrix, the inverse of transform; containsPoint, rayIntersect and extend read
     * it, so it must be rebuilt whenever transform changes.
     */
    public final Matrix42 inverseTransform = new Matrix42();

    /**
     * Unit direction stored in the third column of transform (local z); setFromParts fills it from
     * its axisZ parameter.
     */
    public final Vector32 axisX;

    /**
     * Unit direction stored in the first column of transform (local x); setFromParts fills it from
     * its axisX parameter.
     */
    public final Vector32 axisY;

    /**
     * Unit direction stored in the second column of transform (local y); setFromParts fills it
     * from its axisY parameter.
     */
    public final Vector32 axisZ;

    /**
     * Sets the axis fields to the unit vectors named after them and leaves localBox and both
     * matrices as their own constructors make them; updateMatrices is not called here.
     */
    public OrientedBox() {
        this.axisX = new Vector32(Vector32.UNIT_X);
        this.axisY = new Vector32(Vector32.UNIT_Y);
        this.axisZ = new Vector32(Vector32.UNIT_Z);
    }

    /**
     * Axis-aligned box of the given full size centred on the origin; setFromParts stores UNIT_X in
     * axisY, UNIT_Y in axisZ and UNIT_Z in axisX, which puts the identity rotation into transform.
     */
    public OrientedBox(Vector32 size) {
        this.axisX = new Vector32(Vector32.UNIT_X);
        this.axisY = new Vector32(Vector32.UNIT_Y);
        this.axisZ = new Vector32(Vector32.UNIT_Z);
        setFromParts(size, new Vector32(Vector32.UNIT_X), new Vector32(Vector32.UNIT_Y), new Vector32(Vector32.UNIT_Z), new Vector32(0, 0, 0));
    }

    /**
     * The axis arguments are normalised in place, so the caller's vectors change; parameter axisX
     * becomes the first column (field axisY), axisY the second, axisZ the third, and size is the
     * full edge length per local axis.
     */
    public OrientedBox(Vector32 size, Vector32 axisX, Vector32 axisY, Vector32 axisZ, Vector32 center) {
        this.axisX    = new Vector32(Vector32.UNIT_X);
        this.axisY    = new Vector32(Vector32.UNIT_Y);
        this.axisZ    = new Vector32(Vector32.UNIT_Z);

        axisX.nor();
        axisY.nor();
        axisZ.nor();

        setFromParts(size, axisX, axisY, axisZ, center);
    }

    /**
     * The axis fields must exist before set, which writes o's size, axes and centre into them
     * through setFromParts.
     */
    public OrientedBox(OrientedBox o) {
        this.axisX = new Vector32(Vector32.UNIT_X);
        this.axisY = new Vector32(Vector32.UNIT_Y);
        this.axisZ = new Vector32(Vector32.UNIT_Z);
        set(o);
    }

    /**
     * Passes the full size and the axes in the order axisY, axisZ, axisX so setFromParts stores
     * each back in the same field; the fresh copies keep the constructor's in-place normalisation
     * away from this box's own vectors.
     */
    @Override
    public OrientedBox copy() {
        return new OrientedBox(getExtents(), new Vector32(axisY), new Vector32(axisZ), new Vector32(axisX), new Vector32(translation));
    }

    /**
     * Corner i takes x from max when bit 0 of i is set, y from max when bit 1 is set and z from
     * max when bit 2 is set, else from min; for example i = 5 (binary 101) is (max.x, min.y,
     * max.z) before mapping to world space, and corners 0 and 7 equal getMin and getMax.
     */
    public Vector32[] getCorners() {
        Vector32[] corners = new Vector32[8];

        Vector32[] localExtremes = {localBox.min, localBox.max};

        for (int i = 0; i < 8; i++) {
            Vector32 corner = new Vector32(
                    localExtremes[i & 1].x,
                    localExtremes[(i >> 1) & 1].y,
                    localExtremes[(i >> 2) & 1].z
            );

            corner.mulMat(transform);

            corners[i] = corner;
        }

        return corners;
    }

    /**
     * World position of the local minimum corner, not a per-component minimum of the world
     * corners; under rotation some world coordinates of getMax can be smaller than these.
     */
    public Vector32 getMin() {
        Vector32 min = new Vector32(localBox.min);
        min.mulMat(transform);
        return min;
    }


    /**
     * World position of the local maximum corner, diagonally opposite getMin.
     */
    public Vector32 getMax() {
        Vector32 max = new Vector32(localBox.max);
        max.mulMat(transform);
        return max;
    }

    /**
     * Builds a ray from each centre along the unit line joining the two centres, asks each box
     * where its own ray leaves it, and returns the point found on the other box minus the point
     * found on this box; because each ray starts at the centre of the box it is tested against,
     * rayIntersect answers with the exit distance.
     */
    public Vector32 getContactPoint(OrientedBox other) {
        Vector32 delta = getCenter();
        Vector32 otherCenter = other.getCenter();
        delta.subtract(otherCenter.x, otherCenter.y, otherCenter.z);
        delta.nor();

        Ray2 source = new Ray2(other.getCenter(), delta);
        Vector32 center = getCenter();
        delta.scale(-1);
        Ray2 target = new Ray2(center, delta);

        Ray2.HitDistance hitOther = other.rayIntersect(source);
        Ray2.HitDistance hitThis = rayIntersect(target);

        Vector32 pointA = source.pointAt(hitOther.value);
        Vector32 pointB = target.pointAt(hitThis.value);
        pointA.subtract(pointB.x, pointB.y, pointB.z);
        return pointA;
    }

    /**
     * Returns a copy, so callers can modify it without putting transform out of step with
     * inverseTransform.
     */
    public Matrix42 getTransform() {
        return new Matrix42(transform);
    }

    /**
     * World position of localBox.center.
     */
    public Vector32 getCenter() {
        Vector32 center = new Vector32(localBox.center);
        center.mulMat(transform);
        return center;
    }

    /**
     * Full edge lengths along the box's own axes, in the order axisY, axisZ, axisX (local x, y,
     * z): max minus min is the rotated local diagonal with translation cancelled, and projecting
     * it on each unit axis recovers that local component, so a box built with size (2,4,6) returns
     * (2,4,6).
     */
    public Vector32 getExtents() {
        Vector32 min = this.getMin();
        Vector32 max = this.getMax();

        return new Vector32(
                Math.abs(max.dot2(axisY) - min.dot2(axisY)),
                Math.abs(max.dot2(axisZ) - min.dot2(axisZ)),
                Math.abs(max.dot2(axisX) - min.dot2(axisX))
        );
    }

    /**
     * Copy of the second-column axis (local y); changing it does not move the box.
     */
    public Vector32 getAxisZ() {
        return new Vector32(axisZ);
    }

    /**
     * Copy of the third-column axis (local z); changing it does not move the box.
     */
    public Vector32 getAxisX() {
        return new Vector32(axisX);
    }

    /**
     * Copy of the first-column axis (local x); changing it does not move the box.
     */
    public Vector32 getAxisY() {
        return new Vector32(axisY);
    }

    /**
     * An invalid, non-empty box (for example one fresh from reset) takes other's shape when other
     * is valid or empty, and otherwise stays as it is; any other box extends a copy of itself by
     * other's eight corners, keeping its own orientation, and writes the result back.
     */
    public OrientedBox unionWith (OrientedBox other) {
        if (!isValid() && !isEmpty()) {
            if (other.isValid() || other.isEmpty()) set(other);
        }
        else {
            Vector32[] corners = other.getCorners();
            OrientedBox copy = copy();

            for (int i = 0; i < 8; i++) copy.extend(corners[i]);
            set(copy);
        }
        return this;
    }

    /**
     * Expand the box from the current transform
     * to include the given point
     * */
    public void extend (Vector32 v) {
        // Points already inside, within containsPoint's 1e-6 margin, return here without touching
        // the box or rebuilding its matrices.
        if (containsPoint(v)) return;

        // A reset box, whose min is +infinity and max is -infinity, lands here and restarts as a
        // zero-size axis-aligned box at v; a zero-size box is still valid, so it grows in the else
        // branch instead.
        if (!isValid() && !isEmpty()) setFromVectors(v, v);
        else {
            // The point is taken into local space so the growth follows the box's own axes and the
            // orientation is kept.
            Vector32 localSpace = new Vector32(v);
            localSpace.mulMat(inverseTransform);
            localBox.extend(localSpace);

            // Size and world centre are read before setFromParts re-centres localBox and moves
            // translation; example: local x range [-1,1] extended by a point at local x = 3
            // becomes [-1,3], giving size 4 and centre x = 1, so translation moves by 1 along
            // axisY and localBox ends as [-2,2].
            Vector32 extents = getExtents();
            Vector32 center = new Vector32(localBox.center);
            center.mulMat(transform);
            setFromParts(extents, axisY, axisZ, axisX, center);
        }
    }

    /**
     * Slab test in local space: the ray origin goes through the full inverse, and each axis
     * narrows the entry/exit interval carried from the previous one, so the z values hold the
     * final entry and exit distances.
     */
    public Ray2.HitDistance rayIntersect (Ray2 ray) {
        if (!isValid()) return Ray2.HitDistance.INVALID;
        double x0, x1, y0, y1, z0, z1, val;
        double txmin, txmax, tymin, tymax, tzmin, tzmax;

        // The translation is cleared so the direction is only rotated, not shifted like a point.
        Matrix42 mRot = new Matrix42(inverseTransform);
        mRot.setTranslation(0, 0, 0);

        Vector32 pos = new Vector32(0, 0, 0);
        Vector32 dir = new Vector32(0, 0, 0);

        pos.set(ray.origin);
        pos.mulMat(inverseTransform);

        dir.set(ray.direction);
        dir.mulMat(mRot);

        // Example: local bounds [-1,1] on each axis, origin (-3,0,0), direction (1,0,0): x gives
        // [2,4], the zero y and z components give bounds of -infinity and +infinity that leave the
        // interval at [2,4], and 2 is returned.
        x0 = (localBox.min.x - pos.x) / dir.x;
        x1 = (localBox.max.x - pos.x) / dir.x;
        txmin = Math.min(x0, x1);
        txmax = Math.max(x0, x1);

        y0 = (localBox.min.y - pos.y) / dir.y;
        y1 = (localBox.max.y - pos.y) / dir.y;
        tymin = Math.max(txmin, Math.min(y0, y1));
        tymax = Math.min(txmax, Math.max(y0, y1));

        z0 = (localBox.min.z - pos.z) / dir.z;
        z1 = (localBox.max.z - pos.z) / dir.z;
        tzmin = Math.max(tymin, Math.min(z0, z1));
        tzmax = Math.min(tymax, Math.max(z0, z1));

        // A hit needs the exit ahead of the origin and after the entry; the entry distance is
        // returned when the origin is outside, the exit distance when it starts inside (tzmin not
        // above zero), and a miss or a box behind the origin gives INVALID.
        if (tzmax > Math.max(tzmin, 0)) {
            val = tzmin > 0 ? tzmin : tzmax;
            return new Ray2.HitDistance((float) val);
        }
        return Ray2.HitDistance.INVALID;
    }

    /**
     * True only for a zero-size box with non-zero axes; a reset box has infinite extents, so it is
     * not empty.
     */
    public boolean isEmpty() {
        return getExtents().isZero() && !axisX.isZero() && !axisY.isZero() && !axisZ.isZero();
    }

    /**
     * Twelve edges grouped by direction: four along each of the three box axes.
     */
    public Extent[] getEdges() {
        // Edges start at the world min corner, and cs holds the three full-length edge vectors;
        // within each group of four, the start offsets cover every combination of the other two
        // vectors, so all twelve edges are reached.
        Vector32 min = getMin();
        Vector32 extents = getExtents();

        Vector32[] cs = new Vector32[3];
        cs[0] = new Vector32(axisY);
        cs[0].scale(extents.x);
        cs[1] = new Vector32(axisZ);
        cs[1].scale(extents.y);
        cs[2] = new Vector32(axisX);
        cs[2].scale(extents.z);

        Extent[] edges = new Extent[12];

        edges[0] = new Extent(offset(min), offset(min, cs[0]));
        edges[1] = new Extent(offset(min, cs[1]), offset(min, cs[1], cs[0]));
        edges[2] = new Extent(offset(min, cs[2]), offset(min, cs[2], cs[0]));
        edges[3] = new Extent(offset(min, cs[2], cs[1]), offset(min, cs[2], cs[1], cs[0]));

        edges[4] = new Extent(offset(min), offset(min, cs[1]));
        edges[5] = new Extent(offset(min, cs[2]), offset(min, cs[2], cs[1]));
        edges[6] = new Extent(offset(min, cs[0]), offset(min, cs[0], cs[1]));
        edges[7] = new Extent(offset(min, cs[2], cs[0]), offset(min, cs[2], cs[1], cs[0]));

        edges[8] = new Extent(offset(min), offset(min, cs[2]));
        edges[9] = new Extent(offset(min, cs[0]), offset(min, cs[0], cs[2]));
        edges[10] = new Extent(offset(min, cs[1]), offset(min, cs[1], cs[2]));
        edges[11] = new Extent(offset(min, cs[0], cs[1]), offset(min, cs[2], cs[1], cs[0]));

        return edges;
    }

    @Override
    public Bounds simplify() {
        BoundingBox2   box    = new BoundingBox2();
        Vector32[] vertices = getCorners();

        if (isValid()) {
            for (int i = 0, l = vertices.length; i < l; i++) {
                box.extend(vertices[i]);
            }
        }
        return box;
    }

    /**
     * For each direction group of getEdges, slot o of edges gets the edge whose endpoints both
     * project strictly inside the device width and height and whose lower endpoint has the
     * smallest world y; a y within 0.01 of the best so far wins if its projected z is smaller, and
     * a slot keeps its previous content (null after padding) when no edge of that group is on
     * screen.
     */
    public void collectNearestEdges (List<Extent> edges, Spatial algo2D) {
        while (edges.size() < 3) edges.add(null);

        // Projected x and y are bounded by these; the device info must be a DeviceInfo2 or the
        // cast throws.
        float width = ((DeviceInfo2) AppUtils.getDeviceInfo()).getWidth();
        float height = ((DeviceInfo2) AppUtils.getDeviceInfo()).getHeight();

        Extent[] lines = getEdges();

        for (int o = 0; o < 3; o += 1) {
            float nearestY = Float.MAX_VALUE, nearestZ = Float.MAX_VALUE;

            // Group o covers edges 4*o to 4*o+3, for example o = 2 scans edges 8 to 11, the ones
            // along the third axis.
            for (int i = o * 4, l = (o * 4) + 4; i < l; i++) {
                Extent line = lines[i];
                // Copies are projected so line.min and line.max stay world points whatever project
                // does to its argument; the projected z is used only for tie-breaks.
                Vector32 p0 = algo2D.project(new Vector32(line.min));
                Vector32 p1 = algo2D.project(new Vector32(line.max));

                boolean inside0 = p0.x > 0 && p0.x < width && (p0.y > 0 && p0.y < height);
                boolean inside1 = p1.x > 0 && p1.x < width && (p1.y > 0 && p1.y < height);

                if (inside0 && inside1) {
                    float z = Math.min(p0.z, p1.z);
                    float y = Math.min(line.min.y, line.max.y);

                    if (y < nearestY || (Math.abs(y - nearestY) < .01f && z < nearestZ)) {
                        edges.set(o, line);

                        nearestY = y;
                        nearestZ = z;
                    }
                }
            }
        }
    }

    /**
     * getExtents gives full edge lengths, the size setFromParts expects; o's axes go in rotated
     * order so each lands in the field of the same name here, which also works when o is this box.
     */
    public OrientedBox set (OrientedBox o) {
        Vector32 halfSize = o.getExtents();
        Vector32 yAxis = o.axisY;
        Vector32 zAxis = o.axisZ;
        Vector32 xAxis = o.axisX;
        Vector32 center = o.translation;
        return setFromParts(halfSize, yAxis, zAxis, xAxis, new Vector32(center));
    }

    /**
     * Delegates to transformBy, which changes this box and returns it.
     */
    @Override
    public Form transform(Matrix42 mRot) {
        return transformBy(mRot);
    }

    /**
     * Delegates to translateBy, which changes this box and returns it.
     */
    @Override
    public Form translate(Vector32 delta) {
        return translateBy(delta);
    }

    /**
     * Equal when each corner of this box lies within 0.0001 of some corner of obj, whatever the
     * corner order; only this box's corners are searched for in obj.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OrientedBox) {
            Vector32[] v1 = getCorners();
            Vector32[] v2 = ((OrientedBox) obj).getCorners();
            boolean equals = true;

            for (int i1 = 0; i1 < v1.length; i1++) {
                Vector32 vec = v1[i1];

                boolean test = true;
                for (int i2 = 0; i2 < 8; i2++) {
                    if (vec.epsilonEquals(v2[i2], .0001f)) {
                        test = false;
                        break;
                    }
                }
                if (test) {
                    equals = false;
                    break;
                }
            }
            return equals;
        }
        return false;
    }

    @Override
    public float getBoxExtent(OrientedBox box, Vector32 direction) {
        Vector32[] axes = new Vector32[3];
        axes[0] = new Vector32(box.getAxisY());
        axes[0].nor();
        axes[1] = new Vector32(box.getAxisZ());
        axes[1].nor();
        axes[2] = new Vector32(box.getAxisX());
        axes[2].nor();
        Vector32 rayDir = new Vector32(direction);
        rayDir.nor();
        Vector32 point = new Vector32(0, 0, 0);
        // Face planes pass through box's world min and max corners, one pair per normalised axis,
        // giving six planes.
        Vector32[] boxExtremes = new Vector32[] { box.getMin(), box.getMax() };

        // Face planes of the other box, kept in a growable array
        Object[] facePlanes = new Object[6];
        int planeCount = 0;
        for (int i = 0; i < 3; i++) {
            Vector32 normal = axes[i];
            for (int j = 0; j < 2; j++) {
                Vector32 extreme = boxExtremes[j];
                Plane2 plane = new Plane2(normal, extreme);

                if (planeCount == facePlanes.length) {
                    int capacity = Math.max(8, (int) (planeCount * 1.75F));
                    Object[] grown = new Object[capacity];
                    for (int k = 0; k < Math.min(planeCount, capacity); k++) {
                        grown[k] = facePlanes[k];
                    }
                    planeCount = Math.min(planeCount, capacity);
                    facePlanes = grown;
                }
                facePlanes[planeCount++] = plane;
            }
        }

        Vector32 center = getCenter();
        Vector32[] corners = getCorners();
        float nearestAngle = Float.MAX_VALUE;

        for (int cIndex = 0; cIndex < 8; cIndex++) {
            Vector32 corner = corners[cIndex];
            Vector32 normal = new Vector32(corner);
            normal.subtract(center.x, center.y, center.z);
            normal.nor();
            float radius = corner.dst(center);
            rayDir.nor();
            // With point = rayDir and offset = -rayDir·corner, the plane through the corner
            // perpendicular to direction is point·x + offset = 0.
            float offset = -rayDir.dot2(corner);
            point.set(rayDir);

            for (int fIndex = 0; fIndex < planeCount; ) {
                if (fIndex >= planeCount) {
                    throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
                }
                Plane2 plane = (Plane2) facePlanes[fIndex++];
                // Signed distance of this box's centre from the face plane in the normal·x +
                // distance = 0 form that the line formula below also uses; faces beyond the
                // corner's radius are skipped.
                float d = plane.normal.dot2(center) + plane.distance;
                if (d < radius) {
                    // Line where the plane through the corner meets the face plane
                    Vector32 axisA = new Vector32(point);
                    axisA.crs(plane.normal);
                    float lenSqr = axisA.len2();
                    Ray2 crossAB;
                    // Parallel planes give a zero cross product and no line, so that face
                    // contributes nothing.
                    if (lenSqr == 0) {
                        crossAB = null;
                    } else {
                        // Standard meeting line of the planes point·x + offset = 0 and normal·x +
                        // distance = 0: the origin is (offset·(A×n) + distance·(point×A)) / |A|²,
                        // with A = point × n as direction.
                        Vector32 origin = new Vector32(axisA);
                        origin.crs(plane.normal);
                        origin.scale(offset);
                        Vector32 side = new Vector32(point);
                        side.crs(axisA);
                        side.scale(plane.distance);
                        origin.add(side.x, side.y, side.z);
                        origin.scale(1 / lenSqr);
                        crossAB = new Ray2(origin, axisA);
                    }

                    if (crossAB != null) {
                        // Line-sphere test: projectedDist is the parameter nearest the centre, and
                        // when the squared orthogonal distance exceeds radius squared the line
                        // misses and no cut points are tried.
                        Vector32 mappedToOri = new Vector32(center);
                        mappedToOri.subtract(crossAB.origin);
                        float projectedDist = mappedToOri.dot2(crossAB.direction);
                        float distanceOrthogonalSqr = mappedToOri.len2() - projectedDist * projectedDist;
                        float distToClosestSqr = radius * radius;

                        float[] results;
                        if (distanceOrthogonalSqr > distToClosestSqr) {
                            results = GeometryUtils.emptyFloats;
                        } else {
                            float root = (float) Math.sqrt(distToClosestSqr - distanceOrthogonalSqr);
                            results = new float[]{projectedDist - root, projectedDist + root};
                        }

                        for (int i = 0; i < results.length; i++) {
                            Vector32 rayPoint = crossAB.pointAt(results[i]);
                            if (box.containsPoint(rayPoint)) {
                                rayPoint.subtract(center.x, center.y, center.z);
                                rayPoint.nor();
                                // Both acos terms are in radians and their difference is converted
                                // to degrees; it is negative when the cut point's direction is
                                // closer to the face normal than the corner's direction.
                                float normalAngle = (float) Math.toDegrees(Math.acos(plane.normal.dot2(rayPoint)) - Math.acos(plane.normal.dot2(normal)));
                                if (Math.abs(normalAngle) < Math.abs(nearestAngle))
                                    nearestAngle = normalAngle;
                            }
                        }
                    }
                }
            }
        }
        return nearestAngle;
    }

    @Override
    public float getSphereExtent(ShapeGroup group, Vector32 direction) {
        InnerArray shapes = group.shapes;
        float nearest = Float.MAX_VALUE;

        for (int i = 0; i < shapes.size; ) {
            if (i >= shapes.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            Object[] items = shapes.elements;
            float extent = getBoxExtent((OrientedBox) items[i++], direction);
            if (Math.abs(extent) < Math.abs(nearest)) {
                nearest = extent;
            }
        }
        return nearest;
    }

    /**
     * Tests in local space with a 1e-6 margin, so points on a face, or up to 1e-6 beyond it, count
     * as inside.
     */
    public boolean containsPoint(Vector32 v) {
        Vector32 point = new Vector32(v);
        point.mulMat(inverseTransform);
        return (localBox.min.x - 1e-6) <= point.x && point.x <= (localBox.max.x + 1e-6)
                && (localBox.min.y - 1e-6) <= point.y && point.y <= (localBox.max.y + 1e-6)
                && (localBox.min.z - 1e-6) <= point.z && point.z <= (localBox.max.z + 1e-6);
    }

    /**
     * Only the rotational part turns the axes, which are renormalised so scale in mRot does not
     * stretch them; translation goes through the full matrix, so the centre is moved as a point,
     * and localBox, and so the size, stays the same.
     */
    public OrientedBox transformBy(Matrix42 mRot) {
        Matrix42 rotOnly = new Matrix42(mRot);
        rotOnly.setTranslation(0, 0, 0);

        axisY.mulMat(rotOnly);
        axisY.nor();

        axisZ.mulMat(rotOnly);
        axisZ.nor();

        axisX.mulMat(rotOnly);
        axisX.nor();

        translation.mulMat(mRot);
        updateMatrices();

        return this;
    }

    /**
     * Moves the centre by value and rebuilds both matrices; orientation and size are unchanged.
     */
    public OrientedBox translateBy(Vector32 value) {
        float x = value.x,
                y = value.y,
                z = value.z;

        translation.add(x, y, z);
        updateMatrices();
        return this;
    }

    /**
     * value is passed to setFromParts as the full size, so localBox becomes plus or minus value/2
     * on each local axis; axes and centre are kept.
     */
    public OrientedBox setHalfSize(Vector32 value) {
        return setFromParts(value, axisY, axisZ, axisX, translation);
    }

    /**
     * Example: size (2,4,6) gives localBox min (-1,-2,-3) and max (1,2,3). Each axis argument is
     * copied into the next field (axisX into axisY, axisY into axisZ, axisZ into axisX) and
     * normalised, matching the column order of updateMatrices, so passing this box's fields as
     * axisY, axisZ, axisX leaves them in place.
     */
    public OrientedBox setFromParts(Vector32 size, Vector32 axisX, Vector32 axisY, Vector32 axisZ, Vector32 center) {
        Vector32 min = new Vector32(size);
        min.scale(-.5f);
        Vector32 max = new Vector32(size);
        max.scale(.5f);
        localBox.set(min, max);

        this.axisY.setTo(axisX.x, axisX.y, axisX.z);
        this.axisY.nor();

        this.axisZ.setTo(axisY.x, axisY.y, axisY.z);
        this.axisZ.nor();

        this.axisX.setTo(axisZ.x, axisZ.y, axisZ.z);
        this.axisX.nor();

        // updateMatrices must run last so transform and inverseTransform reflect the new axes and
        // centre.
        translation.set(center);
        updateMatrices();
        return this;
    }

    /**
     * Example: minExtent (0,0,0) and maxExtent (2,4,6) give size (2,4,6) and centre (1,2,3),
     * axis-aligned; equal arguments give a zero-size box at that point, and a component of
     * maxExtent below minExtent leaves localBox with min above max, so isValid returns false.
     */
    public OrientedBox setFromVectors(Vector32 minExtent, Vector32 maxExtent) {
        Vector32 size = new Vector32(maxExtent);
        size.subtract(minExtent.x, minExtent.y, minExtent.z);
        Vector32 center = new Vector32(maxExtent);
        center.add(minExtent.x, minExtent.y, minExtent.z);
        center.scale(.5f);

        return setFromParts(size, Vector32.UNIT_X, Vector32.UNIT_Y, Vector32.UNIT_Z, center);
    }

    /**
     * Applies the quaternion to each axis through mulByMatrix4 and renormalises; unlike
     * transformBy, translation and localBox stay as they are, so the box turns about its own
     * centre.
     */
    public OrientedBox rotate(Quaternion2 rotation) {
        axisY.mulByMatrix4(rotation);
        axisY.nor();
        axisZ.mulByMatrix4(rotation);
        axisZ.nor();
        axisX.mulByMatrix4(rotation);
        axisX.nor();

        updateMatrices();
        return this;
    }

    /**
     * A zero-size box is still valid; infinite or NaN bounds, min above max on any axis, or a zero
     * axis make it invalid, as after reset.
     */
    public boolean isValid() {
        boolean finite = !localBox.min.isInfinite() && !localBox.max.isInfinite();
        boolean numeric = !localBox.min.isNaN() && !localBox.max.isNaN();
        boolean ordered = localBox.min.x <= localBox.max.x && localBox.min.y <= localBox.max.y && localBox.min.z <= localBox.max.z;
        return finite && numeric && ordered && !axisX.isZero() && !axisY.isZero() && !axisZ.isZero();
    }

    /**
     * Matrices are rebuilt from the identity axes and zero centre before the bounds are inverted,
     * leaving a box that is neither valid nor empty, so the next extend restarts at its point.
     */
    public OrientedBox reset() {
        axisY.set(new Vector32(Vector32.UNIT_X));
        axisZ.set(new Vector32(Vector32.UNIT_Y));
        axisX.set(new Vector32(Vector32.UNIT_Z));
        translation.zero();
        updateMatrices();
        localBox.max.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        localBox.min.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        localBox.center.zero();
        localBox.extent.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        return this;
    }

    /**
     * Column-major layout with index = column*4 + row: values 0 to 2 take axisY, 4 to 6 axisZ, 8
     * to 10 axisX and 12 to 14 translation, over a bottom row of (0,0,0,1); any code that changes
     * the axes or translation directly must call this afterwards.
     */
    public void updateMatrices() {
        transform.values[0] = axisY.x;
        transform.values[4] = axisZ.x;
        transform.values[8] = axisX.x;
        transform.values[12] = translation.x;
        transform.values[1] = axisY.y;
        transform.values[5] = axisZ.y;
        transform.values[9] = axisX.y;
        transform.values[13] = translation.y;
        transform.values[2] = axisY.z;
        transform.values[6] = axisZ.z;
        transform.values[10] = axisX.z;
        transform.values[14] = translation.z;
        transform.values[3] = 0F;
        transform.values[7] = 0F;
        transform.values[11] = 0F;
        transform.values[15] = 1F;

        inverseTransform.set(transform.values);
        inverseTransform.invert();
    }

    /** Copy of the base point moved by each step in turn. */
    private static Vector32 offset(Vector32 base, Vector32... steps) {
        Vector32 point = new Vector32(base);
        for (Vector32 step : steps) {
            point.add(step);
        }
        return point;
    }

    @Override
    public boolean overlapsBox(OrientedBox o) {
        Vector32 extents1 = getExtents(); extents1.scale(.5f);
        Vector32 extents2 = o.getExtents(); extents2.scale(.5f);
        Vector32 EB = o.getCenter();
        Vector32 center = getCenter();
        EB.subtract(center.x, center.y, center.z);
        Contact result = Contact.NAN;

        // The separating-axis tests run only when the half-diagonals together reach the centre
        // distance; otherwise result stays Contact.NAN.
        if (!(extents1.len() + extents2.len() < EB.len())) {
            test:
            {
                // Only the upper 3x3 block of r is read below; absr holds its absolute values for
                // the projected radii.
                Matrix42 r = new Matrix42(inverseTransform);
                r.applyToLeft(o.transform);
                Matrix42 absr = new Matrix42();
                for (int i = 0; i < r.values.length; i++) {
                    absr.values[i] = Math.abs(r.values[i]);
                }
                Vector32 n = new Vector32(0, 0, 0);
                float[] tmpEi = new float[]{extents1.x, extents1.y, extents1.z};
                Vector32[] tmpAi = new Vector32[]{axisY, axisZ, axisX};
                float dsqr = Float.POSITIVE_INFINITY;
                for (int j = 0; j < 3; j++) {
                    // ra is o's half-extents projected on this box's axis j through row j of absr;
                    // the axis separates the boxes when the centre distance along it exceeds both
                    // projected radii together.
                    float ra = extents2.dot(absr.values[j], absr.values[j + 4], absr.values[j + 8]);
                    float EBap = Math.abs(tmpAi[j].dot2(EB));
                    if (tmpEi[j] + ra < EBap) {
                        // Leaving the labelled block skips creating the Contact, so result stays
                        // Contact.NAN.
                        break test;
                    }
                    n.set(tmpAi[j]);
                    float sign = Math.signum(n.dot2(EB));
                    n.scale(sign == 0 ? 1 : -sign);
                    dsqr = tmpEi[j] + ra - EBap;
                }
                float[] tmpEo = new float[]{extents2.x, extents2.y, extents2.z};
                Vector32[] tmpAo = new Vector32[]{o.axisY, o.axisZ, o.axisX};

                // Test box independent axes.
                for (int j = 0; j < 3; j++) {
                    float ra = extents1.dot(absr.values[j * 4], absr.values[j * 4 + 1], absr.values[j * 4 + 2]);
                    float EBap = Math.abs(tmpAo[j].dot2(EB));
                    if (tmpEo[j] + ra < EBap) {
                        break test;
                    }
                    n.set(tmpAo[j]);
                    float sign = Math.signum(n.dot2(EB));
                    n.scale(sign == 0 ? 1 : -sign);
                    dsqr = tmpEi[j] + ra - EBap;
                }

                // Test cross products.
                for (int i = 0; i < 3; i++) {
                    int i1 = (i + 1) % 3;
                    int i2 = (i + 2) % 3;
                    for (int j = 0; j < 3; j++) {
                        int row = j * 4;
                        float ra = tmpEi[i2] * absr.values[i + row] + tmpEi[i] * absr.values[i2 + row];
                        float rb = tmpEo[(j + 2) % 3] * absr.values[(row + 4) % 12 + i1] + tmpEo[(j + 1) % 3] * absr.values[(row + 8) % 12 + i1];
                        // For the axis crossing this box's axis i with o's axis j, ra and rb are
                        // the two projected radii and EBap the projected centre distance, all
                        // built from r and absr entries.
                        float EBap = Math.abs(tmpAi[i].dot2(EB) * r.values[i2 + row] - tmpAi[i2].dot2(EB) * r.values[i + row]);
                        if (ra + rb < EBap) {
                            break test;
                        }
                    }
                }
                // The normal's length becomes dsqr, with a floor of 0.01.
                n.scale((float) Math.max(dsqr, 0.01));
                result = new Contact(n);
            }
        }

        return result.isValid();
    }

    @Override
    public boolean overlapsSphere(ShapeGroup group) {
        // True only when this box overlaps each shape in the group; the first miss returns false,
        // and an empty group returns true.
        InnerArray shapes = group.shapes;

        for (int i = 0; i < shapes.size; ) {
            if (i >= shapes.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            Object[] items = shapes.elements;

            if (!overlapsBox((OrientedBox) items[i++])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Contact intersectBox(OrientedBox b) {
        Vector32   depth = new Vector32(0, 0, 0);
        Vector32[] axes  = new Vector32[]{axisY, axisZ, axisX, b.axisY, b.axisZ, b.axisX};
        Vector32[] c0    = getCorners();
        Vector32[] c1    = b.getCorners();

        for (int i = 0; i < 6; i++) {
            Vector32 ax = axes[i];

            float aMin = Float.POSITIVE_INFINITY, aMax = Float.NEGATIVE_INFINITY;
            float bMin = Float.POSITIVE_INFINITY, bMax = Float.NEGATIVE_INFINITY;

            for (int j = 0; j < 8; j++) {
                Vector32 v0 = c0[j];
                aMin = Math.min(aMin, v0.dot2(ax));
                aMax = Math.max(aMax, v0.dot2(ax));
            }

            for (int j = 0; j < 8; j++) {
                Vector32 v0 = c1[j];
                bMin = Math.min(bMin, v0.dot2(ax));
                bMax = Math.max(bMax, v0.dot2(ax));
            }

            float aDiff = Math.abs(aMax - aMin);
            float bDiff = Math.abs(bMax - bMin);
            if (bDiff > aDiff) return Contact.NAN;

            if (aMin > bMin || bMax > aMax) {
                float d0 = Math.abs(bMax - aMax);
                float d1 = Math.abs(bMin - aMin);
                float d  = d0 < d1 ? bMax - aMax : bMin - aMin;
                depth.add(ax.x * d, ax.y * d, ax.z * d);

                // The shifted corners are the copies from getCorners, not the box, and feed the
                // remaining axes, so each later shift is measured after the earlier ones.
                for (int j = 0; j < 8; j++) {
                    c0[j].add(ax.x * d, ax.y * d, ax.z * d);
                }
            }
        }
        // A zero total shift, where b already lies within this box's span on every axis, is
        // reported as NAN rather than a zero contact.
        return depth.isZero() ? Contact.NAN : new Contact(depth);
    }

    @Override
    public Contact intersectSphere(ShapeGroup group) {
        Contact value = new Contact(0, 0, 0);
        InnerArray shapes = group.shapes;

        for (int i = 0; i < shapes.size; ) {
            if (i >= shapes.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            Object[] items = shapes.elements;
            Contact contact = intersectBox((OrientedBox) items[i++]);

            if (contact.isValid() && contact.point.len() > value.point.len()) {
                value.point.set(contact.point);
            }
        }
        if (value.point.isZero()) {
            value.point.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        }
        return value;
    }

    @Override
    public Contact contactBox(OrientedBox o) {
        Vector32 extents1 = getExtents(); extents1.scale(.5f);
        Vector32 extents2 = o.getExtents(); extents2.scale(.5f);
        Vector32 EB = o.getCenter();
        Vector32 center = getCenter();
        EB.subtract(center.x, center.y, center.z);

        // The spheres through each box's corners do not meet, so no axis needs testing.
        if (extents1.len() + extents2.len() < EB.len()) return Contact.NAN;
        Matrix42 r = new Matrix42(inverseTransform);
        r.applyToLeft(o.transform);
        Matrix42 absr = new Matrix42();
        for (int i = 0; i < r.values.length; i++) {
            absr.values[i] = Math.abs(r.values[i]);
        }
        Vector32 n = new Vector32(0, 0, 0);
        float[] tmpEi = new float[]{extents1.x, extents1.y, extents1.z};
        Vector32[] tmpAi = new Vector32[]{axisY, axisZ, axisX};
        float dsqr = Float.POSITIVE_INFINITY;
        for (int j = 0; j < 3; j++) {
            float ra = extents2.dot(absr.values[j], absr.values[j + 4], absr.values[j + 8]);
            float EBap = Math.abs(tmpAi[j].dot2(EB));
            // The 0.001 slack lets touching or nearly touching boxes count, with a small or
            // negative depth that the final 0.01 floor lifts.
            if (tmpEi[j] + ra < EBap - 0.001) return Contact.NAN;
            // Only a shallower depth replaces n and dsqr; n is flipped against EB so it points
            // from o's centre toward this box's.
            if (tmpEi[j] + ra - EBap < dsqr) {
                n.set(tmpAi[j]);
                float sign = Math.signum(n.dot2(EB));
                n.scale(sign == 0 ? 1 : -sign);
                dsqr = tmpEi[j] + ra - EBap;
            }
        }
        float[] tmpEo = new float[]{extents2.x, extents2.y, extents2.z};
        Vector32[] tmpAo = new Vector32[]{o.axisY, o.axisZ, o.axisX};

        // Test box independent axes.
        for (int j = 0; j < 3; j++) {
            float ra = extents1.dot(absr.values[j * 4], absr.values[j * 4 + 1], absr.values[j * 4 + 2]);
            float EBap = Math.abs(tmpAo[j].dot2(EB));
            if (tmpEo[j] + ra < EBap - 0.001) return Contact.NAN;
            if (tmpEo[j] + ra - EBap < dsqr) {
                n.set(tmpAo[j]);
                float sign = Math.signum(n.dot2(EB));
                n.scale(sign == 0 ? 1 : -sign);
                dsqr = tmpEo[j] + ra - EBap;
            }
        }

        // Test cross products.
        for (int i = 0; i < 3; i++) {
            int i1 = (i + 1) % 3;
            int i2 = (i + 2) % 3;
            for (int j = 0; j < 3; j++) {
                int row = j * 4;
                // Cross-product axes only reject; only the six face axes can set n.
                float ra = tmpEi[i2] * absr.values[i + row] + tmpEi[i] * absr.values[i2 + row];
                float rb = tmpEo[(j + 2) % 3] * absr.values[(row + 4) % 12 + i1] + tmpEo[(j + 1) % 3] * absr.values[(row + 8) % 12 + i1];
                float EBap = Math.abs(tmpAi[i].dot2(EB) * r.values[i2 + row] - tmpAi[i2].dot2(EB) * r.values[i + row]);
                if (ra + rb < EBap - 0.001) return Contact.NAN;
            }
        }
        n.scale((float) Math.max(dsqr, 0.01));

        return new Contact(n);
    }

    @Override
    public Contact contactSphere(ShapeGroup group) {
        Contact vec = new Contact(0, 0, 0);
        InnerArray shapes = group.shapes;

        for (int i = 0; i < shapes.size; ) {
            if (i >= shapes.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            Object[] items = shapes.elements;
            final Contact test = contactBox((OrientedBox) items[i++]);

            if (test.isValid() && test.point.len() > vec.point.len()) {
                vec.point.set(test.point);
            }
        }
        if (vec.point.isZero()) {
            vec.point.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        }
        return vec;
    }

    @Override
    public String toString() {
        // Prints the world min and max corners from getMin and getMax, not axis-aligned bounds.
        return new StringBuilder("[ Min: ").append(getMin()).append(" :: Max: ").append(getMax()).append("]").toString();
    }
}
