package app.geometry;

import java.util.ArrayList;

import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;
import collection.InnerArray;

/**
 * A convex volume given by its points, for the GJK/EPA collision search of PhysicBody. vertices is
 * the search's simplex (points of the Minkowski difference), which the search rebuilds freely.
 * position is the centre of the points; offset, base and orientation are the placement that the
 * owning object records with them.
 */
public final class ConvexHull {
    public final InnerArray<Vector32> points = new InnerArray<>();
    public final ArrayList<Vector32> vertices = new ArrayList<>();
    public final Vector32 position = new Vector32(0.0f, 0.0f, 0.0f);
    public final Vector32 offset = new Vector32(0.0f, 0.0f, 0.0f);
    public final Vector32 base = new Vector32(0.0f, 0.0f, 0.0f);
    public final Quaternion2 orientation = new Quaternion2();

    /** A face of a simplex; two triangles are equal when they have the same corners in any order. */
    public static final class Triangle {
        public Vector32 first;
        public Vector32 second;
        public Vector32 third;

        public Triangle() {
        }

        public Triangle(Vector32 first, Vector32 second, Vector32 third) {
            set(first, second, third);
        }

        public Triangle set(Vector32 first, Vector32 second, Vector32 third) {
            this.first = first;
            this.second = second;
            this.third = third;
            return this;
        }

        private boolean has(Vector32 corner) {
            return corner.equals(first) || corner.equals(second) || corner.equals(third);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Triangle)) return false;
            Triangle other = (Triangle) o;
            if (first == null || second == null || third == null) {
                return other.first == first && other.second == second && other.third == third;
            }
            return other.first != null && other.second != null && other.third != null
                    && has(other.first) && has(other.second) && has(other.third)
                    && other.has(first) && other.has(second) && other.has(third);
        }

        @Override
        public int hashCode() {
            return (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode())
                    + (third == null ? 0 : third.hashCode());
        }
    }

    public boolean hasPoints() {
        return !points.isEmpty();
    }

    public boolean isNotEmpty() {
        return !points.isEmpty();
    }

    /** A hull is usable for the search once it has points and a finite centre. */
    public boolean isValid() {
        return !points.isEmpty() && !position.isNaN() && !position.isInfinite();
    }

    /**
     * Adds copies of other's points. A hull without points also takes other's offset, base and
     * orientation.
     */
    public ConvexHull include(ConvexHull other) {
        final boolean wasEmpty = points.isEmpty();
        for (Vector32 point : other.points) {
            points.add(new Vector32(point));
        }
        if (wasEmpty) {
            offset.cpy(other.offset);
            base.cpy(other.base);
            orientation.set(other.orientation);
        }
        updatePosition();
        return this;
    }

    /** Same as include. */
    public ConvexHull add(ConvexHull other) {
        return include(other);
    }

    /** Becomes a copy of other, with points and simplex of its own. */
    public ConvexHull copyFrom(ConvexHull other) {
        points.clear();
        for (Vector32 point : other.points) {
            points.add(new Vector32(point));
        }
        vertices.clear();
        for (Vector32 vertex : other.vertices) {
            vertices.add(new Vector32(vertex));
        }
        position.cpy(other.position);
        offset.cpy(other.offset);
        base.cpy(other.base);
        orientation.set(other.orientation);
        return this;
    }

    /** Moves the points, the centre and the base by delta. */
    public ConvexHull shift(Vector32 delta) {
        for (Vector32 point : points) {
            point.addVec(delta);
        }
        position.addVec(delta);
        base.addVec(delta);
        return this;
    }

    /**
     * Drops repeated points from the list; every point that can be a support point is kept, so
     * the search gives the same results with fewer points.
     */
    public void simplify(InnerArray<Vector32> list) {
        for (int i = list.size - 1; i > 0; i--) {
            final Vector32 point = list.get(i);
            for (int j = 0; j < i; j++) {
                if (point.equals(list.get(j))) {
                    list.remove(i);
                    break;
                }
            }
        }
        updatePosition();
    }

    /** The points farthest along direction; several when they tie. Empty for a hull without points. */
    public ArrayList<Vector32> getSupportPoints(Vector32 direction) {
        final ArrayList<Vector32> result = new ArrayList<>();
        float best = Float.NEGATIVE_INFINITY;
        for (Vector32 point : points) {
            final float along = point.dot2(direction);
            if (along > best) {
                best = along;
                result.clear();
                result.add(point);
            } else if (along == best) {
                result.add(point);
            }
        }
        return result;
    }

    /**
     * Support point of the Minkowski difference this - other along direction: this hull's farthest
     * point along direction minus other's farthest along its opposite. A and B receive all tied
     * candidates of each hull.
     */
    public Vector32 supportPoint(ConvexHull other, Vector32 direction, ArrayList<Vector32> A, ArrayList<Vector32> B) {
        A.clear();
        A.addAll(getSupportPoints(direction));
        final Vector32 opposite = new Vector32(direction);
        opposite.scale(-1.0f);
        B.clear();
        B.addAll(other.getSupportPoints(opposite));
        final Vector32 result = new Vector32(A.get(0));
        result.subtractVec(B.get(0));
        return result;
    }

    /** Points direction from the simplex segment vertices[0..1] toward the origin (zero when on it). */
    public void finishEdge(Vector32 direction) {
        final Vector32 closest = closestOnSegment(vertices.get(0), vertices.get(1));
        direction.setValues(-closest.x, -closest.y, -closest.z);
    }

    /**
     * Points direction from the simplex triangle vertices[0..2] toward the origin (zero when the
     * origin lies on it); with fewer vertices, from the segment or the point.
     */
    public void finishTriangle(Vector32 direction) {
        final Vector32 closest;
        if (vertices.size() >= 3) {
            closest = closestOnTriangle(vertices.get(0), vertices.get(1), vertices.get(2));
        } else if (vertices.size() == 2) {
            closest = closestOnSegment(vertices.get(0), vertices.get(1));
        } else {
            closest = new Vector32(vertices.get(0));
        }
        direction.setValues(-closest.x, -closest.y, -closest.z);
    }

    /**
     * Sets direction to the normal of the triangle a, b, c that faces the origin, and returns the
     * origin when it lies on the triangle (direction is then zero), null otherwise.
     */
    public Vector32 intersect(Vector32 a, Vector32 b, Vector32 c, Vector32 direction) {
        final Vector32 normal = new Vector32(b).subtractVec(a).cross(new Vector32(c).subtractVec(a));
        final float side = -normal.dot2(a);
        if (side < 0) {
            normal.scale(-1.0f);
        }
        final Vector32 closest = closestOnTriangle(a, b, c);
        if (closest.isZero()) {
            direction.setValues(0.0f, 0.0f, 0.0f);
            return new Vector32(0.0f, 0.0f, 0.0f);
        }
        direction.cpy(normal);
        return null;
    }

    /** Six times the signed volume of the tetrahedron a, b, c, d: (b - a) x (c - a) . (d - a). */
    public float signedVolume(Vector32 a, Vector32 b, Vector32 c, Vector32 d) {
        final Vector32 ab = new Vector32(b).subtractVec(a);
        final Vector32 ac = new Vector32(c).subtractVec(a);
        final Vector32 ad = new Vector32(d).subtractVec(a);
        return ab.cross(ac).dot2(ad);
    }

    private void updatePosition() {
        position.setValues(0.0f, 0.0f, 0.0f);
        if (points.isEmpty()) {
            return;
        }
        for (Vector32 point : points) {
            position.addVec(point);
        }
        position.scale(1.0f / points.size);
    }

    /** Point of the segment a-b closest to the origin. */
    private static Vector32 closestOnSegment(Vector32 a, Vector32 b) {
        final Vector32 ab = new Vector32(b).subtractVec(a);
        final float length2 = ab.len2();
        float t = length2 == 0.0f ? 0.0f : -a.dot2(ab) / length2;
        t = Math.max(0.0f, Math.min(1.0f, t));
        return new Vector32(a).addVec(ab.scale(t));
    }

    /** Point of the triangle a, b, c closest to the origin (Ericson's region test). */
    private static Vector32 closestOnTriangle(Vector32 a, Vector32 b, Vector32 c) {
        final Vector32 ab = new Vector32(b).subtractVec(a);
        final Vector32 ac = new Vector32(c).subtractVec(a);
        final Vector32 ap = new Vector32(a).scale(-1.0f);
        final float d1 = ab.dot2(ap);
        final float d2 = ac.dot2(ap);
        if (d1 <= 0 && d2 <= 0) return new Vector32(a);
        final Vector32 bp = new Vector32(b).scale(-1.0f);
        final float d3 = ab.dot2(bp);
        final float d4 = ac.dot2(bp);
        if (d3 >= 0 && d4 <= d3) return new Vector32(b);
        final float vc = d1 * d4 - d3 * d2;
        if (vc <= 0 && d1 >= 0 && d3 <= 0) {
            final float v = d1 / (d1 - d3);
            return new Vector32(a).addVec(new Vector32(ab).scale(v));
        }
        final Vector32 cp = new Vector32(c).scale(-1.0f);
        final float d5 = ab.dot2(cp);
        final float d6 = ac.dot2(cp);
        if (d6 >= 0 && d5 <= d6) return new Vector32(c);
        final float vb = d5 * d2 - d1 * d6;
        if (vb <= 0 && d2 >= 0 && d6 <= 0) {
            final float w = d2 / (d2 - d6);
            return new Vector32(a).addVec(new Vector32(ac).scale(w));
        }
        final float va = d3 * d6 - d5 * d4;
        if (va <= 0 && (d4 - d3) >= 0 && (d5 - d6) >= 0) {
            final float w = (d4 - d3) / ((d4 - d3) + (d5 - d6));
            return new Vector32(b).addVec(new Vector32(c).subtractVec(b).scale(w));
        }
        final float denominator = 1.0f / (va + vb + vc);
        final float v = vb * denominator;
        final float w = vc * denominator;
        return new Vector32(a).addVec(new Vector32(ab).scale(v)).addVec(new Vector32(ac).scale(w));
    }
}
