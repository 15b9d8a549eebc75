/*
 * A mutable 4 x 4 float transform that builds, combines, inverts and takes apart translations,
 * rotations and scales. Most work is handed to libGDX Matrix4, through its static float-array
 * routines or a temporary Matrix4 whose values are copied back. Operations change this matrix in
 * place and return it for chaining; several methods are aliases of one another. Products put the
 * new factor on the right, so a later translate, rotate or scale acts in the frame already set up.
 */
package math;

import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;

/**
 * 4 x 4 transform, column-major like OpenGL: translation in values[12], [13], [14]. Starts as the
 * identity. The products multiply on the right: {@code a.mul(b)} gives a * b.
 */
public final class Matrix42 extends Transformable<Matrix42> {
    /** Shared scratch matrix. */
    public static final Matrix42 TMP = new Matrix42();

    /**
     * Element (row r, column c) sits at values[c * 4 + r]; for example values[12] is row 0 of
     * column 3.
     */
    public final float[] values = new float[16];

    public Matrix42() {
        // A new float array is all zeros, so the diagonal must be set.
        identity();
    }

    public Matrix42(float[] src) {
        set(src);
    }

    public Matrix42(Matrix42 other) {
        set(other.values);
    }

    public Matrix42(Quaternion2 rotation, Vector32 translation) {
        set(translation, rotation);
    }

    /**
     * libGDX composes translation * rotation * scale, so a point is scaled first, then turned,
     * then moved.
     */
    public Matrix42(Quaternion2 rotation, Vector32 translation, Vector32 scale) {
        set(new Matrix4().set(translation.x, translation.y, translation.z,
                rotation.x, rotation.y, rotation.z, rotation.w, scale.x, scale.y, scale.z).val);
    }

    /** Copies the first sixteen values of src. */
    public Matrix42 set(float[] src) {
        // Copies rather than keeps src; an array shorter than 16 throws.
        System.arraycopy(src, 0, values, 0, 16);
        return this;
    }

    public Matrix42 setValues(float[] src) {
        return set(src);
    }

    public Matrix42 set(Matrix42 other) {
        return set(other.values);
    }

    /** Rotation then translation, no scale. */
    public Matrix42 set(Vector32 translation, Quaternion2 rotation) {
        // A fresh Matrix4 is built on each call and its values copied in.
        return set(new Matrix4().set(translation.x, translation.y, translation.z,
                rotation.x, rotation.y, rotation.z, rotation.w).val);
    }

    public Matrix42 identity() {
        java.util.Arrays.fill(values, 0f);
        // Indices 0, 5, 10 and 15 are the diagonal in column-major order.
        values[0] = values[5] = values[10] = values[15] = 1f;
        return this;
    }

    public Matrix42 cpy() {
        return new Matrix42(this);
    }

    /** this = this * other */
    public Matrix42 mul(Matrix42 other) {
        // libGDX writes the product back into this array; other's values are left alone.
        Matrix4.mul(values, other.values);
        return this;
    }

    public Matrix42 multiply(Matrix42 other) {
        return mul(other);
    }

    /**
     * Same product as mul: other goes on the right.
     */
    public Matrix42 applyToLeft(Matrix42 other) {
        return mul(other);
    }

    /** Inverts in place; a singular matrix throws. */
    public Matrix42 inv() {
        // Matrix4.inv reports failure when the determinant is zero.
        if (!Matrix4.inv(values)) {
            throw new RuntimeException("non-invertible matrix");
        }
        return this;
    }

    public Matrix42 invert() {
        return inv();
    }

    public float determinant() {
        return Matrix4.det(values);
    }

    public Matrix42 setTranslation(float x, float y, float z) {
        // Overwrites the translation, unlike translate, which adds to it through the matrix.
        values[12] = x;
        values[13] = y;
        values[14] = z;
        return this;
    }

    public Vector32 getTranslation() {
        return getTranslation(new Vector32());
    }

    public Vector32 getTranslation(Vector32 out) {
        out.setValues(values[12], values[13], values[14]);
        return out;
    }

    /** this = this * translation(x, y, z) */
    public Matrix42 translate(float x, float y, float z) {
        // Column 3 becomes column0 * x + column1 * y + column2 * z + column3. Example: after
        // setToScaling(2, 1, 1), translate(1, 0, 0) adds 2 to values[12].
        values[12] += values[0] * x + values[4] * y + values[8] * z;
        values[13] += values[1] * x + values[5] * y + values[9] * z;
        values[14] += values[2] * x + values[6] * y + values[10] * z;
        // For an affine matrix values[3], [7] and [11] are zero, so values[15] stays 1.
        values[15] += values[3] * x + values[7] * y + values[11] * z;
        return this;
    }

    public Matrix42 translate(Vector32 translation) {
        return translate(translation.x, translation.y, translation.z);
    }

    /** this = this * rotation; with normalize, a normalised copy of rotation is used. */
    public Matrix42 rotate(Quaternion2 rotation, boolean normalize) {
        // The copy leaves the caller's quaternion as given.
        final Quaternion2 q = normalize ? new Quaternion2(rotation).nor() : rotation;
        // A zero translation gives a pure rotation matrix to multiply by.
        return mul(new Matrix42(q, new Vector32()));
    }

    public Matrix42 scale(Vector32 scale) {
        return scale(scale.x, scale.y, scale.z);
    }

    /** Column i (0 to 3) as x, y, z. */
    public Vector32 getColumn(int i, Vector32 out) {
        // Row 3 is dropped; for example i = 3 gives the translation.
        out.setValues(values[i * 4], values[i * 4 + 1], values[i * 4 + 2]);
        return out;
    }

    public float scaleX() {
        // Length of the x axis column; rotation keeps it, so setToScaling(2, 3, 4) followed by any
        // rotation still gives 2; a negative scale comes back positive.
        return (float) Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
    }

    public float scaleY() {
        return (float) Math.sqrt(values[4] * values[4] + values[5] * values[5] + values[6] * values[6]);
    }

    public float scaleZ() {
        return (float) Math.sqrt(values[8] * values[8] + values[9] * values[9] + values[10] * values[10]);
    }

    public Vector32 getScale(Vector32 out) {
        out.setValues(scaleX(), scaleY(), scaleZ());
        return out;
    }

    /** The rotation part; with normalizeAxes the scale is taken out of the axes first. */
    public Quaternion2 getRotation(Quaternion2 out, boolean normalizeAxes) {
        // Goes through a libGDX copy, then moves the components into the app's quaternion type.
        Quaternion q = new Matrix4(values).getRotation(new Quaternion(), normalizeAxes);
        out.set(q.x, q.y, q.z, q.w);
        return out;
    }

    public Quaternion2 extractRotation(Quaternion2 out, boolean normalizeAxes) {
        return getRotation(out, normalizeAxes);
    }

    public Quaternion2 decompose(Quaternion2 out, boolean normalizeAxes) {
        return getRotation(out, normalizeAxes);
    }

    /** Sets this to the rotation of radians around axis. */
    public Matrix42 setToRotation(Vector32 axis, float radians) {
        return set(new Matrix4().setToRotationRad(axis.x, axis.y, axis.z, radians).val);
    }

    public Matrix42 rotationAbout(Vector32 axis, float radians) {
        return setToRotation(axis, radians);
    }

    /** this = this * rotation(axis, radians) */
    public Matrix42 rotate(Vector32 axis, float radians) {
        // Right multiplication turns about the axis in this matrix's local frame.
        return mul(new Matrix42().setToRotation(axis, radians));
    }

    /** Sets this to the rotation around a point: translate(point) * rotation * translate(-point). */
    public Matrix42 setRotationAround(Vector32 point, Quaternion2 rotation) {
        // Starts from identity, so whatever this matrix held before is discarded; the point itself
        // maps onto itself.
        identity();
        translate(point.x, point.y, point.z);
        mul(new Matrix42(rotation, new Vector32()));
        return translate(-point.x, -point.y, -point.z);
    }

    public Matrix42 setToScaling(float x, float y, float z) {
        // Identity first clears any earlier rotation and translation.
        identity();
        values[0] = x;
        values[5] = y;
        values[10] = z;
        return this;
    }

    /** this = this * scaling(x, y, z) */
    public Matrix42 scale(float x, float y, float z) {
        // Scales the whole of columns 0, 1 and 2; for example x = 2 doubles values[0] through
        // values[3].
        for (int i = 0; i < 4; i++) {
            values[i] *= x;
            values[4 + i] *= y;
            values[8 + i] *= z;
        }
        return this;
    }

    /** Moves the point by this transform, in place. */
    public Vector32 transformPoint(Vector32 point) {
        return point.mulMat(this);
    }

    public Vector32 translated(Vector32 point) {
        return transformPoint(new Vector32(point));
    }

    /** Turns the direction by this transform without translating it, in place. */
    public Vector32 transformDirection(Vector32 dir) {
        // Uses only the upper 3 x 3 block, so values[12] to [14] never take part; a pure
        // translation leaves the direction unchanged.
        float x = dir.x * values[0] + dir.y * values[4] + dir.z * values[8];
        float y = dir.x * values[1] + dir.y * values[5] + dir.z * values[9];
        float z = dir.x * values[2] + dir.y * values[6] + dir.z * values[10];
        return dir.setValues(x, y, z);
    }

    @Override
    public float getX() {
        // getX, getY and getZ read the translation column.
        return values[12];
    }

    @Override
    public float getY() {
        return values[13];
    }

    @Override
    public float getZ() {
        return values[14];
    }

    @Override
    public String toString() {
        // Printed in storage order, so the first four numbers are column 0.
        return java.util.Arrays.toString(values);
    }
}
