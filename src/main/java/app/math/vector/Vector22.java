/*
 * A mutable 2D float vector. The set, add, sub, scale and mul methods overwrite x and y and return
 * this. set(other), setFrom, copyFrom and cpy(other) all copy the components of another vector
 * into this one, while cpy() and copy() return a new vector.
 */
package app.math.vector;

import linear.MathVector;
import math.Matrix32;

/**
 * 2D float vector; the in-place operations return this for chaining.
 */
public final class Vector22 extends MathVector<Vector22> {
    public float x, y;

    public Vector22() {
    }

    public Vector22(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector22(Vector22 other) {
        this(other.x, other.y);
    }

    public Vector22 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector22 set(Vector22 other) {
        return set(other.x, other.y);
    }

    public Vector22 setFrom(Vector22 other) {
        return set(other.x, other.y);
    }

    public Vector22 copyFrom(Vector22 other) {
        return set(other.x, other.y);
    }

    /** Sets this from other. */
    public Vector22 cpy(Vector22 other) {
        return set(other.x, other.y);
    }

    /** A new vector with the same components. */
    public Vector22 cpy() {
        return new Vector22(this);
    }

    public Vector22 copy() {
        return new Vector22(this);
    }

    public Vector22 add(Vector22 other) {
        return add(other.x, other.y);
    }

    public Vector22 add(float ox, float oy) {
        this.x += ox;
        this.y += oy;
        return this;
    }

    public Vector22 sub(Vector22 other) {
        this.x -= other.x;
        this.y -= other.y;
        return this;
    }

    /**
     * The scale is applied in place. scl is the MathVector entry point and delegates here.
     */
    public Vector22 scale(float scalar) {
        this.x *= scalar;
        this.y *= scalar;
        return this;
    }

    @Override
    public Vector22 scl(float scalar) {
        return scale(scalar);
    }

    public float len() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public float length() {
        return len();
    }

    public float dot(float ox, float oy) {
        return x * ox + y * oy;
    }

    public float dot(Vector22 other) {
        return dot(other.x, other.y);
    }

    public float distanceTo(Vector22 other) {
        // This is the plain Euclidean distance. dst2 gives its square without the square root.
        float dx = other.x - x;
        float dy = other.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public boolean isZero() {
        return x == 0f && y == 0f;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }

    /** Transforms this point by the 3x3 matrix (column-major, translation in values[6] and [7]). */
    public Vector22 mul(Matrix32 matrix) {
        // The point is treated as (x, y, 1), so the translation applies. For example, with
        // values[6] = 5, values[7] = 3 and an identity rotation part, (1, 2) becomes (6, 5).
        final float[] m = matrix.values;
        // Both results are computed before set is called, because ny must use the original x
        // rather than the updated one.
        final float nx = x * m[0] + y * m[3] + m[6];
        final float ny = x * m[1] + y * m[4] + m[7];
        return set(nx, ny);
    }

    @Override
    public float len2() {
        return x * x + y * y;
    }

    @Override
    public float dst2(Vector22 other) {
        final float dx = other.x - x;
        final float dy = other.y - y;
        return dx * dx + dy * dy;
    }
}
