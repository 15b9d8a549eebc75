/*
 * Mutable three-component float vector whose arithmetic methods change the receiver in place and
 * return it, so calls can be chained. Most operations end in setValues or in the float-triple add
 * and subtract. The many alias methods (add, sub, crs, mul, scl and others) only forward to those
 * core methods. Matrix and quaternion products transform the vector in place. rotate builds its
 * rotation matrix in the shared static tmp before applying it through mulMat.
 */
package app.math.vector;


import linear.MathVector;
import math.Matrix42;
import app.math.vector.Vector22;
import app.math.quaternion.Quaternion2;

/**
 * 3D float vector providing the vector math operations built on {@link VectorBase}.
 */
public final class Vector32 extends VectorBase {

    /**
     * The UNIT constants are ordinary mutable instances, so any in-place method called on them
     * changes the value every user sees; copy one first, e.g. new Vector32(UNIT_X), before
     * operating on it.
     */
    public static final Vector32 UNIT_X = new Vector32(1.0f, 0.0f, 0.0f);
    public static final Vector32 UNIT_Y = new Vector32(0.0f, 1.0f, 0.0f);
    public static final Vector32 UNIT_Z = new Vector32(0.0f, 0.0f, 1.0f);
    /**
     * Scratch matrix shared by every Vector32; each rotate call overwrites it, so its contents are
     * only valid until the next rotate.
     */
    public static final Matrix42 tmp = new Matrix42();
    public float x, y, z;

    public Vector32() {
        this(0.0f, 0.0f, 0.0f);
    }

    public Vector32(float x, float y, float z) {
        this.setValues(x, y, z);
    }

    public Vector32(Vector32 other) {
        this.cpy(other);
    }

    /**
     * Takes x and y from the 2D vector and sets z to 0.
     */
    public Vector32(Vector22 vec2) {
        this.set(vec2.x, vec2.y, 0.0f);
    }

    /**
     * Length of a loose triple without creating a vector, e.g. (3, 4, 12) gives 13.
     */
    public static float lengthOf(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Goes through set, which is declared to return VectorBase, hence the cast.
     */
    public final Vector32 zero() {
        return (Vector32) this.set(0.0f, 0.0f, 0.0f);
    }

    public final Vector32 setValues(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public final Vector32 cpy(Vector32 other) {
        return this.setValues(other.x, other.y, other.z);
    }

    public final Vector32 addVec(Vector32 other) {
        return this.add(other.x, other.y, other.z);
    }

    public final Vector32 add(float ox, float oy, float oz) {
        this.x += ox;
        this.y += oy;
        this.z += oz;
        return this;
    }

    /** Adds vec scaled by scalar. */
    public final Vector32 mulAdd(Vector32 vec, float scalar) {
        return this.add(vec.x * scalar, vec.y * scalar, vec.z * scalar);
    }

    public final Vector32 subtractVec(Vector32 other) {
        return this.subtract(other.x, other.y, other.z);
    }

    public final Vector32 subtract(float ox, float oy, float oz) {
        this.x -= ox;
        this.y -= oy;
        this.z -= oz;
        return this;
    }

    public final Vector32 scale(float scalar) {
        return this.setValues(this.x * scalar, this.y * scalar, this.z * scalar);
    }

    public final Vector32 scaleBy(Vector32 other) {
        return this.scaleComponents(other.x, other.y, other.z);
    }

    public final Vector32 scaleComponents(float sx, float sy, float sz) {
        return this.setValues(this.x * sx, this.y * sy, this.z * sz);
    }

    public final float dot(float ox, float oy, float oz) {
        return this.x * ox + this.y * oy + this.z * oz;
    }

    public final float dot2(Vector32 other) {
        return this.dot(other.x, other.y, other.z);
    }

    @Override
    public final float len2() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    public final float len() {
        return (float) Math.sqrt(this.len2());
    }

    /**
     * Divides each component by the length; a zero vector is returned unchanged rather than filled
     * with NaN from dividing by zero. Example: (0, 3, 4) has length 5 and becomes (0, 0.6, 0.8).
     */
    public final Vector32 nor() {
        float length = this.len();
        if (length != 0.0f) {
            return this.setValues(this.x / length, this.y / length, this.z / length);
        }
        return this;
    }

    /**
     * All three new components are computed from the old fields before setValues writes them, so
     * the result is correct even when other is this. Example: (1,0,0) cross (0,1,0) gives (0,0,1).
     */
    public final Vector32 cross(Vector32 other) {
        return this.setValues(
                this.y * other.z - this.z * other.y,
                this.z * other.x - this.x * other.z,
                this.x * other.y - this.y * other.x
        );
    }

    /**
     * Returns the squared distance, the sum of squared component differences with no square root;
     * (0,0,0) to (1,2,2) gives 9, while distance gives 3.
     */
    public final float dst(Vector32 other) {
        float dx = other.x - this.x;
        float dy = other.y - this.y;
        float dz = other.z - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Euclidean distance (the square root of dst). */
    public final float distance(Vector32 other) {
        return (float) Math.sqrt(dst(other));
    }

    /**
     * Reads the 16 values as a column-major 4x4 matrix and the vector as a point with w = 1, so
     * indices 12 to 14 add translation; row 3 is ignored and there is no perspective divide.
     * Example: identity with 5 at index 12 turns (1,1,1) into (6,1,1).
     */
    public final Vector32 mulMat(Matrix42 matrix) {
        float[] vals = matrix.values;
        float newX = this.x * vals[0] + this.y * vals[4] + this.z * vals[8] + vals[12];
        float newY = this.x * vals[1] + this.y * vals[5] + this.z * vals[9] + vals[13];
        float newZ = this.x * vals[2] + this.y * vals[6] + this.z * vals[10] + vals[14];
        return this.setValues(newX, newY, newZ);
    }

    /**
     * Works on a new Quaternion2 built from quat, so the conjugate step does not touch the
     * argument. The copy is conjugated, then left-multiplied by the pure quaternion (x, y, z, 0),
     * then by quat. The vector part of the product becomes the result and w is dropped.
     */
    public final Vector32 mulByMatrix4(Quaternion2 quat) {
        Quaternion2 quatCopy = new Quaternion2(quat);
        quatCopy.conjugate();
        quatCopy.mulLeft(this.x, this.y, this.z, 0.0f);
        quatCopy.mulLeft(quat.x, quat.y, quat.z, quat.w);
        return this.setValues(quatCopy.x, quatCopy.y, quatCopy.z);
    }

    /**
     * Angle is given in degrees and converted to radians, then the matrix is built in the shared
     * tmp and applied through mulMat.
     */
    public final Vector32 rotate(Vector32 axis, float angleDegrees) {
        float angleRad = (float) Math.toRadians(angleDegrees);
        Matrix42 rotMat = tmp.setToRotation(axis, angleRad);
        return this.mulMat(rotMat);
    }

    public final Vector32 lerp(Vector32 other) {
        this.x = android.support.v4.media.session.SharedHelpers.lerp(other.x, this.x, 0.5f, this.x);
        this.y = android.support.v4.media.session.SharedHelpers.lerp(other.y, this.y, 0.5f, this.y);
        this.z = android.support.v4.media.session.SharedHelpers.lerp(other.z, this.z, 0.5f, this.z);
        return this;
    }

    public final Vector32 add(Vector32 other) {
        return this.addVec(other);
    }

    public final Vector32 set(Vector32 other) {
        return this.cpy(other);
    }

    public final Vector32 setTo(float x, float y, float z) {
        return this.setValues(x, y, z);
    }

    public final Vector32 subtract(Vector32 other) {
        return this.subtractVec(other);
    }

    public final Vector32 sub(Vector32 other) {
        return this.subtractVec(other);
    }

    public final float dot(Vector32 other) {
        return this.dot2(other);
    }

    public final Vector32 scale(float sx, float sy, float sz) {
        return this.scaleComponents(sx, sy, sz);
    }

    public final Vector32 crs(Vector32 other) {
        return this.cross(other);
    }

    public final Vector32 mul(Quaternion2 quat) {
        return this.mulByMatrix4(quat);
    }

    public final Vector32 mul(Matrix42 matrix) {
        return this.mulMat(matrix);
    }

    public final boolean isInfinite() {
        return Float.isInfinite(this.x)
                || Float.isInfinite(this.y)
                || Float.isInfinite(this.z);
    }

    /**
     * Compares raw float bits, so NaN equals NaN but 0.0f and -0.0f differ; the other object must
     * be exactly of class Vector32.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        Class otherClass = other.getClass();
        if (Vector32.class != otherClass) {
            return false;
        }
        Vector32 otherVec = (Vector32) other;
        return Float.floatToIntBits(this.x) == Float.floatToIntBits(otherVec.x)
                && Float.floatToIntBits(this.y) == Float.floatToIntBits(otherVec.y)
                && Float.floatToIntBits(this.z) == Float.floatToIntBits(otherVec.z);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("( ")
                .append(this.x);
        sb.append(" ; ").append(this.y);
        sb.append(" ; ");
        return android.support.v4.media.SharedHelpers.appendAndGet(sb, this.z, " )");
    }

    /** Keeps the direction and sets the length; a zero vector stays zero. */
    public final Vector32 setLength(float length) {
        return this.nor().scale(length);
    }

    public final Vector32 abs() {
        return this.setValues(Math.abs(this.x), Math.abs(this.y), Math.abs(this.z));
    }

    public final boolean isNaN() {
        return Float.isNaN(this.x)
                || Float.isNaN(this.y)
                || Float.isNaN(this.z);
    }

    /**
     * Plain == comparison, so -0.0f counts as zero and any NaN component makes it false.
     */
    public final boolean isZero() {
        return this.x == 0.0f && this.y == 0.0f && this.z == 0.0f;
    }

    /**
     * Uses strict less-than on each component, so an epsilon of 0 never matches; a null other
     * returns false.
     */
    public final boolean epsilonEquals(Vector32 other, float epsilon) {
        if (other == null) {
            return false;
        }
        return Math.abs(other.x - this.x) < epsilon
                && Math.abs(other.y - this.y) < epsilon
                && Math.abs(other.z - this.z) < epsilon;
    }

    /**
     * These MathVector and VectorBase bridges cast their argument to Vector32, so any other vector
     * type throws ClassCastException.
     */
    public float dotVector(MathVector other) {
        return dot2((Vector32) other);
    }

    @Override
    public float dst2(MathVector other) {
        // Like dst, this yields the squared distance.
        return dst((Vector32) other);
    }

    public VectorBase crossBase(VectorBase other) {
        return cross((Vector32) other);
    }

    @Override
    public VectorBase set(float x, float y, float z) {
        // Implements the abstract VectorBase setter; zero relies on it.
        return setValues(x, y, z);
    }

    public VectorBase subtractValues(float x, float y, float z) {
        return subtract(x, y, z);
    }

    @Override
    public MathVector scl(float vn) {
        return scale(vn);
    }
}
