// Stand-in for ARCore (com.google.ar.core): a rigid transform, a translation then a rotation
// (unit quaternion x, y, z, w), from a local frame to the world frame.
package com.google.ar.core;

public final class Pose {
    public static final Pose IDENTITY = new Pose(new float[] {0f, 0f, 0f}, new float[] {0f, 0f, 0f, 1f});

    private final float tx, ty, tz;
    private final float qx, qy, qz, qw;

    public Pose(float[] translation, float[] rotation) {
        tx = translation[0];
        ty = translation[1];
        tz = translation[2];
        float n = (float) Math.sqrt(rotation[0] * rotation[0] + rotation[1] * rotation[1] + rotation[2] * rotation[2] + rotation[3] * rotation[3]);
        qx = rotation[0] / n;
        qy = rotation[1] / n;
        qz = rotation[2] / n;
        qw = rotation[3] / n;
    }

    public static Pose makeTranslation(float x, float y, float z) {
        return new Pose(new float[] {x, y, z}, new float[] {0f, 0f, 0f, 1f});
    }

    /** A rotation of the angle (radians) about the axis. */
    public static Pose makeRotation(float angle, float axisX, float axisY, float axisZ) {
        // Takes an angle in radians and an axis, unlike ARCore's makeRotation(x, y, z, w), which
        // takes the components of a quaternion. The axis is scaled to unit length here, so (PI, 0,
        // 2, 0) gives n = 2, s = 0.5 and the quaternion (0, 1, 0, 0).
        float n = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
        float s = (float) Math.sin(angle / 2) / n;
        return new Pose(new float[] {0f, 0f, 0f}, new float[] {axisX * s, axisY * s, axisZ * s, (float) Math.cos(angle / 2)});
    }

    public float tx() {
        return tx;
    }

    public float ty() {
        return ty;
    }

    public float tz() {
        return tz;
    }

    public float qx() {
        return qx;
    }

    public float qy() {
        return qy;
    }

    public float qz() {
        return qz;
    }

    public float qw() {
        return qw;
    }

    public float[] getTranslation() {
        return new float[] {tx, ty, tz};
    }

    public float[] getRotationQuaternion() {
        return new float[] {qx, qy, qz, qw};
    }

    public float[] rotateVector(float[] v) {
        // v + 2w(q x v) + 2 q x (q x v)
        float cx = qy * v[2] - qz * v[1], cy = qz * v[0] - qx * v[2], cz = qx * v[1] - qy * v[0];
        float ccx = qy * cz - qz * cy, ccy = qz * cx - qx * cz, ccz = qx * cy - qy * cx;
        return new float[] {v[0] + 2 * (qw * cx + ccx), v[1] + 2 * (qw * cy + ccy), v[2] + 2 * (qw * cz + ccz)};
    }

    public float[] transformPoint(float[] p) {
        float[] r = rotateVector(p);
        return new float[] {r[0] + tx, r[1] + ty, r[2] + tz};
    }

    /** This pose applied after the other one: this * other. */
    public Pose compose(Pose o) {
        float[] t = transformPoint(new float[] {o.tx, o.ty, o.tz});
        float x = qw * o.qx + qx * o.qw + qy * o.qz - qz * o.qy;
        float y = qw * o.qy - qx * o.qz + qy * o.qw + qz * o.qx;
        float z = qw * o.qz + qx * o.qy - qy * o.qx + qz * o.qw;
        float w = qw * o.qw - qx * o.qx - qy * o.qy - qz * o.qz;
        return new Pose(t, new float[] {x, y, z, w});
    }

    public Pose inverse() {
        Pose rotation = new Pose(new float[] {0f, 0f, 0f}, new float[] {-qx, -qy, -qz, qw});
        float[] t = rotation.rotateVector(new float[] {-tx, -ty, -tz});
        return new Pose(t, new float[] {-qx, -qy, -qz, qw});
    }

    public float[] getXAxis() {
        return rotateVector(new float[] {1f, 0f, 0f});
    }

    public float[] getYAxis() {
        return rotateVector(new float[] {0f, 1f, 0f});
    }

    public float[] getZAxis() {
        return rotateVector(new float[] {0f, 0f, 1f});
    }

    /** Writes the 4x4 matrix of the pose, column-major, at the offset. */
    public void toMatrix(float[] dest, int offset) {
        float[] x = getXAxis(), y = getYAxis(), z = getZAxis();
        dest[offset] = x[0];
        dest[offset + 1] = x[1];
        dest[offset + 2] = x[2];
        dest[offset + 3] = 0f;
        dest[offset + 4] = y[0];
        dest[offset + 5] = y[1];
        dest[offset + 6] = y[2];
        dest[offset + 7] = 0f;
        dest[offset + 8] = z[0];
        dest[offset + 9] = z[1];
        dest[offset + 10] = z[2];
        dest[offset + 11] = 0f;
        dest[offset + 12] = tx;
        dest[offset + 13] = ty;
        dest[offset + 14] = tz;
        dest[offset + 15] = 1f;
    }

    @Override
    public String toString() {
        return "t:[x:" + tx + ", y:" + ty + ", z:" + tz + "], q:[x:" + qx + ", y:" + qy + ", z:" + qz + ", w:" + qw + "]";
    }
}
